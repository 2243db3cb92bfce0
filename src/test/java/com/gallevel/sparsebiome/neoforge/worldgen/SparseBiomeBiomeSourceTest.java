/*
 * Tests SparseBiomeBiomeSource directly over hand-built sources, with no server or config files.
 * RINGS puts biomes at fixed distances for the replacement search, and a checkerboard of three
 * biomes lets thinning be compared across seeds.
 */
package com.gallevel.sparsebiome.neoforge.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gallevel.sparsebiome.config.BiomeEntryConfig;
import com.gallevel.sparsebiome.config.DimensionConfig;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.CheckerboardColumnBiomeSource;
import net.minecraft.world.level.biome.Climate;
import org.junit.jupiter.api.Test;

class SparseBiomeBiomeSourceTest {

    static Holder<Biome> biome(String path) {
        return new Holder.Reference<>(ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(path)));
    }

    static final Holder<Biome> CENTRE = biome("centre");
    static final Holder<Biome> NEAR = biome("near");
    static final Holder<Biome> FAR = biome("far");
    static final Holder<Biome> BEYOND = biome("beyond");

    /** CENTRE at the origin, NEAR within one search step of it, FAR beyond, BEYOND out of the search's reach. */
    static final BiomeSource RINGS = new BiomeSource() {
        @Override
        protected MapCodec<? extends BiomeSource> codec() {
            return null;
        }

        @Override
        protected Stream<Holder<Biome>> collectPossibleBiomes() {
            return Stream.of(BEYOND, CENTRE, NEAR, FAR);
        }

        @Override
        public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
            // Chebyshev distance in quart units: (5, 0, -3) gives 5 and NEAR, (20, 0, 4) gives 20
            // and FAR, anything past 24 gives BEYOND.
            int distance = Math.max(Math.abs(x), Math.abs(z));
            return distance == 0 ? CENTRE : distance <= 8 ? NEAR : distance <= 24 ? FAR : BEYOND;
        }
    };

    /**
     * Every listed biome keeps weight 1.0 but is switched off, so only exclusion, not thinning, is
     * in play.
     */
    static DimensionConfig disabled(String... paths) {
        return new DimensionConfig("minecraft:overworld", Stream.of(paths)
                .map(p -> new BiomeEntryConfig("minecraft:" + p, 1.0, false)).toList());
    }

    /**
     * Disabling rings outward moves the origin's answer to the next allowed ring; when only BEYOND
     * is allowed it is still chosen, though out of reach, from possibleBiomes, and with nothing
     * allowed the original CENTRE is kept.
     */
    @Test
    void excludedBiomeTakesTheNearestAllowedBiomeOrElseAnAllowedPossibleBiome() {
        assertEquals(NEAR, new SparseBiomeBiomeSource(RINGS, disabled("centre"), 0L, true).getNoiseBiome(0, 0, 0, null));
        assertEquals(FAR, new SparseBiomeBiomeSource(RINGS, disabled("centre", "near"), 0L, true).getNoiseBiome(0, 0, 0, null));
        assertEquals(BEYOND, new SparseBiomeBiomeSource(RINGS, disabled("centre", "near", "far"), 0L, true)
                .getNoiseBiome(0, 0, 0, null));
        assertEquals(CENTRE, new SparseBiomeBiomeSource(RINGS, disabled("centre", "near", "far", "beyond"), 0L, true)
                .getNoiseBiome(0, 0, 0, null));
        // A thinned biome with no allowed biome in reach stays.
        DimensionConfig thinned = new DimensionConfig("minecraft:overworld", List.of(new BiomeEntryConfig("minecraft:centre", 0.001, true),
                new BiomeEntryConfig("minecraft:near", 1.0, false), new BiomeEntryConfig("minecraft:far", 1.0, false)));
        // Unlike the excluded case, BEYOND is not taken from possibleBiomes here even though it is
        // allowed.
        assertEquals(CENTRE, new SparseBiomeBiomeSource(RINGS, thinned, 1L, true).getNoiseBiome(0, 0, 0, null));
        // A biome listed twice follows its last entry in possibleBiomes as in lookups.
        SparseBiomeBiomeSource relisted = new SparseBiomeBiomeSource(RINGS, new DimensionConfig("minecraft:overworld", List.of(
                new BiomeEntryConfig("minecraft:centre", 1.0, false), new BiomeEntryConfig("minecraft:centre", 1.0, true))), 0L, true);
        assertEquals(CENTRE, relisted.getNoiseBiome(0, 0, 0, null));
        assertTrue(relisted.possibleBiomes().contains(CENTRE));
    }

    /**
     * With half of a thinned, the same seed must reproduce the 64 x 64 grid exactly, a different
     * seed must change it, and thinning must differ from the bare checkerboard.
     */
    @Test
    void thinningDependsOnTheSeedAndThePositionOnly() {
        BiomeSource checkerboard = new CheckerboardColumnBiomeSource(List.of(biome("a"), biome("b"), biome("c")));
        DimensionConfig half = new DimensionConfig("minecraft:overworld", List.of(new BiomeEntryConfig("minecraft:a", 0.5, true)));
        List<Holder<Biome>> seed1 = grid(new SparseBiomeBiomeSource(checkerboard, half, 1L, true));
        assertEquals(seed1, grid(new SparseBiomeBiomeSource(checkerboard, half, 1L, true)));
        assertNotEquals(seed1, grid(new SparseBiomeBiomeSource(checkerboard, half, 2L, true)));
        assertNotEquals(grid(checkerboard), seed1);
    }

    /**
     * Samples x and z from 0 to 63 at y 0; i = 130 gives x 2, z 2.
     */
    static List<Holder<Biome>> grid(BiomeSource source) {
        return IntStream.range(0, 4096).mapToObj(i -> source.getNoiseBiome(i / 64, 0, i % 64, null)).toList();
    }
}
