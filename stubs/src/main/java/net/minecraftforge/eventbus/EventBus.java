// Stand-in for Forge 47's EventBus: only what Idle Chatter calls.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Posts an event to every listener of its type, or a supertype, in priority order. */
public class EventBus implements IEventBus {
    private record Listener(Class<?> type, EventPriority priority, Consumer<Event> handler) {
    }

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public void register(Object target) {
        // Casts the target to a class and takes only static methods, so passing an instance throws
        // here, unlike Forge.
        for (Method method : ((Class<?>) target).getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null || !Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1) {
                continue;
            }
            method.setAccessible(true);
            listeners.add(new Listener(method.getParameterTypes()[0], subscribe.priority(), event -> {
                try {
                    method.invoke(null, event);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException cause ? cause : new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }));
        }
    }

    /** The event type is the parameter of the caller's one lambda that takes an event. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
        List<Class<?>> types = Arrays.stream(caller.getDeclaredMethods())
                .filter(m -> m.isSynthetic() && m.getName().startsWith("lambda$") && m.getParameterCount() == 1
                        && Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                .<Class<?>>map(m -> m.getParameterTypes()[0]).distinct().toList();
        // A caller with lambdas for two event types fails here; Forge resolves the listener's own
        // type.
        if (types.size() != 1) {
            throw new IllegalArgumentException("Cannot tell the event type of a listener from " + caller);
        }
        listeners.add(new Listener(types.get(0), EventPriority.NORMAL, event -> listener.accept((T) event)));
    }

    @Override
    public boolean post(Event event) {
        listeners.stream().filter(l -> l.type.isInstance(event)).sorted(Comparator.comparing(Listener::priority))
                .toList().forEach(l -> l.handler.accept(event));
        // Always false, with no cancellation, while Forge returns whether the event was cancelled.
        return false;
    }
}
