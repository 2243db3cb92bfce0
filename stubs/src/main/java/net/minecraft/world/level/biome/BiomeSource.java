// Stand-in for Minecraft (not served): answers which biome lies at a position.
package net.minecraft.world.level.biome;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public abstract class BiomeSource {

    /** Any biome source: its codec's id under "type", then the codec's own fields. */
    public static final Codec<BiomeSource> CODEC = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public JsonElement encode(BiomeSource source) {
            Identifier type = BuiltInRegistries.BIOME_SOURCE.getKey(source.codec());
            if (type == null) {
                throw new IllegalStateException("Unregistered biome source: " + source.getClass().getName());
            }
            JsonObject out = new JsonObject();
            out.addProperty("type", type.toString());
            ((MapCodec<BiomeSource>) source.codec()).encode(source, out);
            return out;
        }

        @Override
        public BiomeSource decode(JsonElement json) {
            JsonObject in = json.getAsJsonObject();
            Identifier type = Identifier.parse(in.get("type").getAsString());
            MapCodec<? extends BiomeSource> codec = BuiltInRegistries.BIOME_SOURCE.getValue(type);
            if (codec == null) {
                throw new IllegalStateException("Unknown biome source type: " + type);
            }
            return codec.decode(in);
        }
    };

    protected abstract MapCodec<? extends BiomeSource> codec();

    protected abstract Stream<Holder<Biome>> collectPossibleBiomes();

    public Set<Holder<Biome>> possibleBiomes() {
        // In the order the source lists them, so the same source gives the same order every run.
        return Collections.unmodifiableSet(new LinkedHashSet<>(collectPossibleBiomes().toList()));
    }

    public abstract Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler);
}
