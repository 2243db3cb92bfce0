// Stand-in for Minecraft (not served): the keys of the registries the mod names.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.dimension.LevelStem;

/**
 * Holds only four of Minecraft's registry keys; as in Minecraft, DIMENSION and LEVEL_STEM share
 * the id dimension.
 */
public final class Registries {

    public static final ResourceKey<Registry<Biome>> BIOME =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("worldgen/biome"));
    public static final ResourceKey<Registry<MapCodec<? extends BiomeSource>>> BIOME_SOURCE =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("worldgen/biome_source"));
    public static final ResourceKey<Registry<Level>> DIMENSION =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension"));
    public static final ResourceKey<Registry<LevelStem>> LEVEL_STEM =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension"));

    private Registries() {}
}
