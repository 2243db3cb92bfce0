// Stand-in for Minecraft (not served): values by id, and tags of holders.
package net.minecraft.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public final class Registry<T> {

    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> values = new LinkedHashMap<>();
    private final Map<TagKey<T>, List<Holder<T>>> tags = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public Holder<T> register(Identifier id, T value) {
        values.put(id, value);
        return new Holder.Reference<>(ResourceKey.create(key, id));
    }

    public T getValue(Identifier id) {
        return values.get(id);
    }

    public Identifier getKey(T value) {
        return values.entrySet().stream().filter(e -> e.getValue() == value)
                .map(Map.Entry::getKey).findFirst().orElse(null);
    }

    public void bindTag(TagKey<T> tag, List<Holder<T>> holders) {
        tags.put(tag, List.copyOf(holders));
    }

    /** The tag's holders, or empty when the tag is absent. */
    public Optional<List<Holder<T>>> get(TagKey<T> tag) {
        // A plain list of holders here, where Minecraft gives a named holder set.
        return Optional.ofNullable(tags.get(tag));
    }
}
