/*
 * Checks which biome ids the level-load handler collects from a level's generator, using a
 * checkerboard of plains and a terrablender placeholder.
 */
package com.gallevel.sparsebiome.neoforge.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.CheckerboardColumnBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import org.junit.jupiter.api.Test;

class WorldGenEventHandlerTest {

    /**
     * Both holders are bare references built from keys alone, and the level is built on a fresh
     * server for the given dimension key.
     */
    static Set<String> collect(ResourceKey<Level> dimension) {
        List<Holder<Biome>> biomes = List.of("minecraft:plains", "terrablender:deferred_placeholder").stream()
                .map(id -> (Holder<Biome>) new Holder.Reference<>(ResourceKey.create(Registries.BIOME, Identifier.parse(id))))
                .toList();
        ChunkGenerator generator = new ChunkGenerator(new CheckerboardColumnBiomeSource(biomes));
        return WorldGenEventHandler.collectBiomeIds(generator, new ServerLevel(new MinecraftServer(), dimension, generator));
    }

    /**
     * The placeholder is dropped for any dimension; a modded dimension gets only the source's
     * biomes, while the overworld also gets the five biomes of its tag.
     */
    @Test
    void sourceBiomesLoseThePlaceholderAndVanillaDimensionsAddTheirTag() {
        assertEquals(Set.of("minecraft:plains"),
                collect(ResourceKey.create(Registries.DIMENSION, Identifier.parse("mymod:mine"))));
        assertEquals(Set.of("minecraft:plains", "minecraft:forest", "minecraft:desert", "minecraft:taiga",
                "minecraft:savanna", "minecraft:mushroom_fields"), collect(Level.OVERWORLD));
    }
}
