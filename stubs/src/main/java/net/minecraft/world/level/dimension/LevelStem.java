// Stand-in for Minecraft (not served): a dimension's definition; the mod only names its keys.
package net.minecraft.world.level.dimension;

public final class LevelStem {
}
