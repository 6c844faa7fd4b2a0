// Stand-in for Minecraft 1.20.1's Holder: only what Idle Chatter calls.
package net.minecraft.core;

/** A reference to a registered value. */
public interface Holder<T> {
    T m_203334_();
}
