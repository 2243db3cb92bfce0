// Stand-in for Minecraft (not served).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;

/**
 * Holds only three of Minecraft's biome tags.
 */
public final class BiomeTags {

    public static final TagKey<Biome> IS_OVERWORLD = TagKey.create(Registries.BIOME, Identifier.withDefaultNamespace("is_overworld"));
    public static final TagKey<Biome> IS_NETHER = TagKey.create(Registries.BIOME, Identifier.withDefaultNamespace("is_nether"));
    public static final TagKey<Biome> IS_END = TagKey.create(Registries.BIOME, Identifier.withDefaultNamespace("is_end"));

    private BiomeTags() {}
}
