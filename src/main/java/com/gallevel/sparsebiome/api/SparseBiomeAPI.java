package com.gallevel.sparsebiome.api;

import com.gallevel.sparsebiome.config.DimensionConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Core API surface of SparseBiome.
 *
 * The loading module implements {@link LoaderAdapter} so that the Common core can
 * discover the configuration directory and global config without depending on any loader class.
 */
public final class SparseBiomeAPI {

    private SparseBiomeAPI() {}

    /// Loader-supplied adapter. Set by the loading module.
    private static LoaderAdapter loaderAdapter;

    /// dimensionId → DimensionConfig
    private static final Map<String, DimensionConfig> REGISTRY = new HashMap<>();

    /**
     * Registers the loader-provided adapter.
     * Must be called by the loader module before any config loading.
     *
     * @param adapter platform-specific implementation
     */
    public static void setLoaderAdapter(LoaderAdapter adapter) {
        loaderAdapter = adapter;
    }

    /**
     * Returns the currently registered adapter.
     *
     * @return the loader adapter, never null
     * @throws IllegalStateException if no adapter has been registered yet
     */
    public static LoaderAdapter getLoaderAdapter() {
        // Fails at the first access instead of returning null, so a missing setLoaderAdapter call
        // shows up immediately.
        if (loaderAdapter == null) {
            throw new IllegalStateException(
                    "[SparseBiome] LoaderAdapter has not been registered. "
                  + "The loader module must call SparseBiomeAPI.setLoaderAdapter() "
                  + "before any config loading.");
        }
        return loaderAdapter;
    }

    /**
     * Registers a {@link DimensionConfig} for the given dimension.
     * Overwrites any previous entry for the same dimension.
     *
     * @param dimensionId canonical dimension ID, e.g. {@code "overworld"}
     * @param config      parsed dimension config
     */
    public static void register(String dimensionId, DimensionConfig config) {
        // Last write wins, the same rule ConfigLoader.scan applies to duplicate files.
        REGISTRY.put(dimensionId, config);
    }

    /**
     * Clears all registered configs.
     */
    public static void clearAll() {
        // After clearing, every lookup falls back to the empty config until configs are registered
        // again.
        REGISTRY.clear();
    }

    /**
     * Returns the {@link DimensionConfig} for the given dimension.
     * If no config was registered for the dimension, a no-op empty config is returned
     * so the engine can safely use it without null-checks
     *
     * @param dimensionId canonical dimension ID
     * @return registered config, or an empty config if none was registered
     */
    public static DimensionConfig getConfig(String dimensionId) {
        // A fresh empty config is built on every miss and never stored, so changes to it are lost;
        // it excludes nothing and weights every biome 1.0.
        return REGISTRY.getOrDefault(dimensionId, new DimensionConfig());
    }

    /**
     * Convenience delegate to {@link DimensionConfig#isBiomeExcluded(String)}.
     */
    public static boolean isBiomeExcluded(String dimensionId, String biomeId) {
        return getConfig(dimensionId).isBiomeExcluded(biomeId);
    }

    /**
     * Convenience delegate to {@link DimensionConfig#getBiomeWeight(String)}.
     */
    public static double getBiomeWeight(String dimensionId, String biomeId) {
        return getConfig(dimensionId).getBiomeWeight(biomeId);
    }

    /**
     * Returns all dimension IDs for which a config has been registered.
     */
    public static Iterable<String> registeredDimensions() {
        // Read-only view backed by the live key set, so later register or clearAll calls show
        // through; registering while iterating can throw ConcurrentModificationException.
        return Collections.unmodifiableSet(REGISTRY.keySet());
    }
}
