// Stand-in for Forge's net.minecraftforge.common.ForgeConfigSpec (host API the mod calls; not Forge's code).
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    public void setConfig(CommentedConfig config) {
        this.config = config;
    }

    /** Puts the default of every absent or invalid value (and all comments) into data; returns how many values were set. */
    public int correct(CommentedConfig data) {
        int count = 0;
        // Keys in data that no defined value uses stay in it here, while Forge's correct also
        // removes them.
        for (ConfigValue<?> value : values) {
            Object raw = data.get(value.path);
            if (raw == null || !value.valid.test(raw)) {
                data.set(value.path, value.defaultValue);
                count++;
            }
            if (value.comment != null) data.setComment(value.path, value.comment);
        }
        sectionComments.forEach(data::setComment);
        return count;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private String comment;

        /** The comment goes to the next pushed section or defined value only. */
        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String path) {
            currentPath.add(path);
            if (comment != null) sectionComments.put(List.copyOf(currentPath), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) throw new IllegalArgumentException("Attempted to pop more elements than pushed");
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private <V, T extends ConfigValue<V>> T add(T value) {
            values.add(value);
            comment = null;
            return value;
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            return List.copyOf(path);
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(this, path(name), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(this, path(name), defaultValue, min, max));
        }

        public LongValue defineInRange(String name, long defaultValue, long min, long max) {
            return add(new LongValue(this, path(name), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(this, path(name), defaultValue, min, max));
        }

        public ForgeConfigSpec build() {
            if (!currentPath.isEmpty()) throw new IllegalStateException("Missing pop() for " + currentPath);
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values), Map.copyOf(sectionComments));
            values.forEach(v -> v.spec = spec);
            return spec;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final Predicate<Object> valid;
        private final Function<Object, T> convert;
        private ForgeConfigSpec spec;

        ConfigValue(Builder builder, List<String> path, T defaultValue, Predicate<Object> valid, Function<Object, T> convert) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = builder.comment;
            this.valid = valid;
            this.convert = convert;
        }

        @Override
        public T get() {
            if (spec == null || spec.config == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            }
            Object raw = spec.config.get(path);
            // The raw value is read and converted on every call here, while Forge's ConfigValue
            // caches it after the first get until the cache is cleared on reload.
            return raw == null ? defaultValue : convert.apply(raw);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder b, List<String> path, boolean def) {
            super(b, path, def, raw -> raw instanceof Boolean, raw -> (Boolean) raw);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Builder b, List<String> path, int def, int min, int max) {
            super(b, path, def, raw -> raw instanceof Integer i && i >= min && i <= max, raw -> ((Number) raw).intValue());
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(Builder b, List<String> path, long def, long min, long max) {
            super(b, path, def, raw -> (raw instanceof Integer || raw instanceof Long)
                    && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max, raw -> ((Number) raw).longValue());
        }
    }

    /** A whole number in the file is taken as that double. */
    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Builder b, List<String> path, double def, double min, double max) {
            super(b, path, def, raw -> raw instanceof Number n && !(raw instanceof Double d && d.isNaN())
                    && n.doubleValue() >= min && n.doubleValue() <= max, raw -> ((Number) raw).doubleValue());
        }
    }
}
