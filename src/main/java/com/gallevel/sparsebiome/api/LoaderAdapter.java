package com.gallevel.sparsebiome.api;

import com.gallevel.sparsebiome.config.GlobalConfig;

import java.nio.file.Path;

/**
 * Platform adapter interface implemented by the loader-specific module.
 *
 * Injected into {@link SparseBiomeAPI} via {@link SparseBiomeAPI#setLoaderAdapter(LoaderAdapter)}.
 */
public interface LoaderAdapter {

    /**
     * Returns the platform config directory.
     *
     * @return platform {@code config/} root path
     */
    Path getConfigDirectory();

    /**
     * Returns the {@link GlobalConfig} provided by the loader module.
     *
     * @return the current global config
     */
    GlobalConfig getGlobalConfig();
}
