package com.gallevel.sparsebiome.neoforge;

import com.gallevel.sparsebiome.SparseBiomeConstants;
import com.gallevel.sparsebiome.api.SparseBiomeAPI;
import com.gallevel.sparsebiome.config.ConfigLoader;
import com.gallevel.sparsebiome.config.DimensionConfig;
import com.gallevel.sparsebiome.config.GlobalConfig;
import com.gallevel.sparsebiome.neoforge.config.NeoForgeConfigManager;
import com.gallevel.sparsebiome.neoforge.event.WorldGenEventHandler;
import com.gallevel.sparsebiome.neoforge.worldgen.SparseBiomeBiomeSource;
import com.mojang.serialization.MapCodec;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.BiomeSource;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Main entry point for the Sparse Biome NeoForge mod.
 *
 * <p>Registers a custom {@link net.minecraft.world.level.biome.BiomeSource} codec
 * ({@link SparseBiomeBiomeSource}) and the world-gen event handler.
 *
 * <p>Biome discovery happens in {@link WorldGenEventHandler} on
 * {@link net.neoforged.neoforge.event.level.LevelEvent.Load}.
 *
 * <p>The {@link #MOD_ID} constant must match the {@code modId} in
 * {@code neoforge.mods.toml}.
 */
@Mod(SparseBiome.MOD_ID)
public final class SparseBiome {

    public static final String MOD_ID = "sparsebiome";

    /** Centralised logger for the Sparse Biome NeoForge mod. */
    public static final Logger LOGGER = LogManager.getLogger(MOD_ID);

    /**
     * Mod constructor.
     *
     * <p>NeoForge instantiates this class via the {@code @Mod} annotation and
     * passes the mod event bus and container.
     *
     * @param modEventBus the NeoForge mod-specific event bus
     * @param modContainer the container for this mod (used to register config)
     */
    public SparseBiome(IEventBus modEventBus, ModContainer modContainer) {
        // Installed first because reload() and the event handlers reach the config directory and
        // the global settings through this adapter.
        SparseBiomeAPI.setLoaderAdapter(new NeoForgeLoaderAdapter());
        // Must run before anything calls getGlobalConfig, because the config value fields stay
        // null until register assigns them.
        NeoForgeConfigManager.register(modContainer);
        registerBiomeSourceCodec(modEventBus);
        modEventBus.addListener(this::onCommonSetup);
        // Registering the class rather than an instance subscribes only its static @SubscribeEvent
        // methods.
        NeoForge.EVENT_BUS.register(WorldGenEventHandler.class);
    }

    /**
     * Handles {@link FMLCommonSetupEvent}, which fires during both client and
     * dedicated server startup.
     *
     * <p>Loads all config files from disk and populates {@link SparseBiomeAPI}'s
     * registry, deferred via {@code enqueueWork}.
     */
    private void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs reload on the main thread after the parallel setup phase, not on the
        // setup worker thread.
        event.enqueueWork(SparseBiome::reload);
    }

    /**
     * Registers the {@link SparseBiomeBiomeSource} codec with Minecraft's
     * {@link Registries#BIOME_SOURCE} registry.
     */
    private static void registerBiomeSourceCodec(IEventBus modEventBus) {
        // Deferred register defers actual registration to the correct NeoForge
        // lifecycle phase.
        DeferredRegister<MapCodec<? extends BiomeSource>> biomeSourceReg =
                DeferredRegister.create(Registries.BIOME_SOURCE, MOD_ID);
        // The codec's registry ID is sparsebiome:sparse_biome, and world data naming this biome
        // source type must use that ID.
        biomeSourceReg.register("sparse_biome", () -> SparseBiomeBiomeSource.CODEC);
        biomeSourceReg.register(modEventBus);
        LOGGER.info("[SparseBiome] Registered SparseBiomeBiomeSource codec.");
    }

    // ── Reload ────────────────────────────────────────────────────────────────

    /**
     * Reloads all dimension configs from disk and repopulates
     * {@link SparseBiomeAPI}.
     *
     * <p>If the global {@code enabled} flag is {@code false}, the method
     * logs an informational message, clears all registered overrides and
     * returns without reading any config files.
     */
    public static void reload() {
        Path configDir = SparseBiomeAPI.getLoaderAdapter().getConfigDirectory();

        GlobalConfig global = SparseBiomeAPI.getLoaderAdapter().getGlobalConfig();
        // When disabled, overrides from an earlier load are still cleared, so a reload can switch
        // the mod off without a restart.
        if (!global.isEnabled()) {
            LOGGER.info("[SparseBiome] Mod is disabled via config; skipping biome config load.");
            SparseBiomeAPI.clearAll();
            return;
        }

        // Generate default configs for the vanilla dimensions
        ConfigLoader.ensureDefaults(configDir,
                SparseBiomeConstants.DIM_OVERWORLD, SparseBiomeConstants.DIM_NETHER, SparseBiomeConstants.DIM_THE_END);

        // Cleared after the defaults are written and before scanning, so a dimension whose file
        // was removed loses its override. An empty scan therefore leaves no overrides at all.
        SparseBiomeAPI.clearAll();

        Map<String, DimensionConfig> configs = ConfigLoader.scan(configDir);
        if (configs.isEmpty()) {
            LOGGER.warn("[SparseBiome] No dimension config files found under config/sparsebiome/. "
                    + "No biome overrides will be applied.");
            return;
        }

        for (Map.Entry<String, DimensionConfig> entry : configs.entrySet()) {
            SparseBiomeAPI.register(entry.getKey(), entry.getValue());
            LOGGER.info("[SparseBiome] Registered config for dimension '{}'.", entry.getKey());
        }

        LOGGER.info("[SparseBiome] Loaded {} dimension config(s).", configs.size());
    }
}
