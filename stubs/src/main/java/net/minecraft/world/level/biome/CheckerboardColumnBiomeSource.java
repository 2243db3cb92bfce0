// Stand-in for Minecraft (not served): the host's biome source. It lays its biomes out in square
// cells across x and z, in turn along both axes, so neighbouring cells hold different biomes.
package net.minecraft.world.level.biome;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class CheckerboardColumnBiomeSource extends BiomeSource {

    /** Side of a cell, in biome (quart) coordinates. */
    private static final int CELL_SIZE = 8;

    private static final Codec<List<Holder<Biome>>> BIOMES = new Codec<>() {
        @Override
        public JsonElement encode(List<Holder<Biome>> biomes) {
            JsonArray ids = new JsonArray();
            biomes.forEach(b -> ids.add(b.unwrapKey().orElseThrow().identifier().toString()));
            return ids;
        }

        @Override
        public List<Holder<Biome>> decode(JsonElement json) {
            // Ids are not looked up in the biome registry here; Minecraft fails to decode an
            // unknown biome.
            return json.getAsJsonArray().asList().stream()
                    .map(id -> (Holder<Biome>) new Holder.Reference<>(
                            ResourceKey.create(Registries.BIOME, Identifier.parse(id.getAsString()))))
                    .toList();
        }
    };

    /**
     * Only a biomes field here; Minecraft's codec also has a scale field, default 2, which sets
     * the cell size.
     */
    public static final MapCodec<CheckerboardColumnBiomeSource> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(BIOMES.fieldOf("biomes").forGetter(s -> s.biomes))
                    .apply(instance, CheckerboardColumnBiomeSource::new));

    private final List<Holder<Biome>> biomes;

    public CheckerboardColumnBiomeSource(List<Holder<Biome>> biomes) {
        this.biomes = List.copyOf(biomes);
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        return biomes.stream();
    }

    @Override
    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        int cell = Math.floorDiv(x, CELL_SIZE) + Math.floorDiv(z, CELL_SIZE);
        return biomes.get(Math.floorMod(cell, biomes.size()));
    }
}
