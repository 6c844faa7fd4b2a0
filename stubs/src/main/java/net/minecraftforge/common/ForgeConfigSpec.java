// Stand-in for Forge 47's ForgeConfigSpec: only what Idle Chatter calls.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.tomlj.TomlTable;

/** A config's values by path, each with its default and its allowed range. */
public class ForgeConfigSpec {
    /**
     * Reads a TomlTable at each value's path, where Forge's spec takes a NightConfig config and
     * can correct and save the file.
     */
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /** Takes each value from the file: one that is missing, of the wrong type or out of range takes its default. */
    public void acceptConfig(TomlTable file) {
        for (ConfigValue<?> value : values) {
            value.load(file.get(value.path));
        }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder comment(String... comment) {
            // Comments are dropped here; Forge's builder attaches them to the next value and
            // writes them into the file.
            return this;
        }

        public Builder push(String section) {
            path.add(section);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, raw -> raw instanceof Long l && l >= min && l <= max ? l.intValue() : null));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue, raw -> raw instanceof Double d && d >= min && d <= max ? d : null));
        }

        private List<String> path(String name) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            return full;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        /** The file's raw value if it is valid, else null. */
        private final Function<Object, T> accept;
        private T value;

        ConfigValue(List<String> path, T defaultValue, Function<Object, T> accept) {
            this.path = List.copyOf(path);
            this.defaultValue = defaultValue;
            this.accept = accept;
        }

        void load(Object raw) {
            T valid = raw == null ? null : accept.apply(raw);
            value = valid == null ? defaultValue : valid;
        }

        public T get() {
            if (value == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            return value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, raw -> raw instanceof Boolean b ? b : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, Function<Object, Integer> accept) {
            super(path, defaultValue, accept);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, Function<Object, Double> accept) {
            super(path, defaultValue, accept);
        }
    }
}
