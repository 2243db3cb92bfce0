// Stand-in for Minecraft (not served): the climate sampler is handed through to biome sources.
package net.minecraft.world.level.biome;

public final class Climate {

    public static final class Sampler {
    }

    private Climate() {}
}
