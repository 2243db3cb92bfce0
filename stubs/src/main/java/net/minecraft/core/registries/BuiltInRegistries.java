// Stand-in for Minecraft (not served): the built-in registry of biome source codecs.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.CheckerboardColumnBiomeSource;

public final class BuiltInRegistries {

    public static final Registry<MapCodec<? extends BiomeSource>> BIOME_SOURCE = new Registry<>(Registries.BIOME_SOURCE);

    static {
        // Only checkerboard; Minecraft also has fixed, multi_noise and the_end.
        BIOME_SOURCE.register(Identifier.withDefaultNamespace("checkerboard"), CheckerboardColumnBiomeSource.CODEC);
    }

    private BuiltInRegistries() {}
}
