package com.gallevel.sparsebiome.neoforge.config;

import com.gallevel.sparsebiome.config.GlobalConfig;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * NeoForge-specific config manager that wraps {@link ModConfigSpec} for the
 * global settings of the mod's common config.
 *
 * <p>This class bridges the gap between NeoForge's typed config system and the
 * mod's {@link GlobalConfig} POJO, so the rest of the mod code never imports
 * any NeoForge config types.
 */
public final class NeoForgeConfigManager {

    // Hold strong references so the values can be read at any time.
    private static ModConfigSpec.BooleanValue cfgEnabled;
    /**
     * These fields are null until register runs, and getGlobalConfig dereferences all three.
     */
    private static ModConfigSpec.BooleanValue cfgStrictExclusion;
    private static ModConfigSpec.LongValue    cfgWeightSeed;

    private NeoForgeConfigManager() {}

    /**
     * Registers the mod's common config file. Must be called <em>before</em>
     * any config values are read.
     *
     * @param container the mod container passed to the {@code @Mod} constructor
     */
    public static void register(ModContainer container) {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // push/pop nests the three keys under a [general] table in the TOML file.
        builder.comment("Sparse Biome — global settings")
               .push("general");

        cfgEnabled = builder
                .comment("Set to false to completely disable Sparse Biome without uninstalling.")
                .define("enabled", true);

        cfgStrictExclusion = builder
                .comment(
                    "When true, excluded biomes are replaced by the nearest valid biome.",
                    "When false, exclusion silently no-ops (biomes still generate normally).")
                .define("strict_exclusion", true);

        // The range spans every long value, negatives included, so no seed value is clamped or
        // rejected.
        cfgWeightSeed = builder
                .comment(
                    "Seed offset for the stochastic weight evaluator.",
                    "Change this value to get different weight-roll results on the same world seed.")
                .defineInRange("weight_seed", 0L, Long.MIN_VALUE, Long.MAX_VALUE);

        builder.pop();

        ModConfigSpec spec = builder.build();
        // Registered as COMMON, so the same file applies on both the client and the dedicated
        // server.
        container.registerConfig(ModConfig.Type.COMMON, spec);
    }

    /**
     * Builds a {@link GlobalConfig} snapshot from the currently-loaded config
     * values. The returned object does not change if the config changes later.
     *
     * @return current global settings as a POJO
     */
    public static GlobalConfig getGlobalConfig() {
        // Builds a new object on each call from the values held at that moment.
        GlobalConfig cfg = new GlobalConfig();
        cfg.setEnabled(cfgEnabled.get());
        cfg.setStrictExclusion(cfgStrictExclusion.get());
        cfg.setWeightSeed(cfgWeightSeed.get());
        return cfg;
    }
}
