// Stand-in for NeoForge (not served): a TOML config file, through the real night-config. The file
// is written with its defaults when missing, and read as it stands whenever a value is read.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ModConfigSpec {

    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final Map<String, String> comments = new LinkedHashMap<>();
    private Path file;

    private ModConfigSpec() {}

    public void setConfigFile(Path file) {
        this.file = file;
        // An existing file is kept as is, even with keys missing, unlike NeoForge, which adds
        // missing or invalid entries and saves.
        if (Files.exists(file)) return;
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try (CommentedFileConfig config = open()) {
            defaults.forEach(config::set);
            comments.forEach(config::setComment);
            config.save();
        }
    }

    private CommentedFileConfig open() {
        return CommentedFileConfig.builder(file, TomlFormat.instance()).sync().preserveInsertionOrder().build();
    }

    private Object read(String path) {
        try (CommentedFileConfig config = open()) {
            config.load();
            Object value = config.get(path);
            return value != null ? value : defaults.get(path);
        }
    }

    public static class ConfigValue<T> {
        private final ModConfigSpec spec;
        private final String path;

        ConfigValue(ModConfigSpec spec, String path) {
            this.spec = spec;
            this.path = path;
        }

        @SuppressWarnings("unchecked")
        public T get() {
            // Works even before any load, unlike NeoForge, which throws until the config is loaded
            // and then serves cached values.
            return (T) spec.read(path);
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(ModConfigSpec spec, String path) {
            super(spec, path);
        }
    }

    public static final class LongValue extends ConfigValue<Long> {
        LongValue(ModConfigSpec spec, String path) {
            super(spec, path);
        }

        /** TOML reads a small integer as an Integer. */
        @Override
        public Long get() {
            return ((Number) super.get()).longValue();
        }
    }

    public static final class Builder {
        private final ModConfigSpec spec = new ModConfigSpec();
        private final List<String> section = new ArrayList<>();
        private String comment;

        /** The comment goes to the next section or value. */
        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            section.add(name);
            takeComment(pathOf(null));
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return new BooleanValue(spec, add(name, defaultValue));
        }

        public LongValue defineInRange(String name, long defaultValue, long min, long max) {
            // min and max are ignored here, unlike NeoForge, which replaces an out-of-range value
            // with the default.
            return new LongValue(spec, add(name, defaultValue));
        }

        public ModConfigSpec build() {
            return spec;
        }

        private String add(String name, Object defaultValue) {
            String path = pathOf(name);
            spec.defaults.put(path, defaultValue);
            takeComment(path);
            return path;
        }

        private String pathOf(String name) {
            List<String> parts = new ArrayList<>(section);
            if (name != null) parts.add(name);
            return String.join(".", parts);
        }

        private void takeComment(String path) {
            if (comment != null) spec.comments.put(path, comment);
            comment = null;
        }
    }
}
