// Stand-in for Minecraft (not served): a biome; the mod only handles biomes by their holders.
package net.minecraft.world.level.biome;

public final class Biome {
}
