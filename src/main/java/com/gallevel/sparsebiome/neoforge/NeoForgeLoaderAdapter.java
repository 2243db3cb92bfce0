package com.gallevel.sparsebiome.neoforge;

import com.gallevel.sparsebiome.api.LoaderAdapter;
import com.gallevel.sparsebiome.config.GlobalConfig;
import com.gallevel.sparsebiome.neoforge.config.NeoForgeConfigManager;

import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

/**
 * {@link LoaderAdapter} implementation for NeoForge.
 *
 * <p>Provides the NeoForge config directory and a snapshot of the
 * global settings managed by {@link NeoForgeConfigManager}.
 */
public final class NeoForgeLoaderAdapter implements LoaderAdapter {

    @Override
    public Path getConfigDirectory() {
        // Resolved on every call rather than cached, so callers always get the path FML currently
        // holds.
        return FMLPaths.CONFIGDIR.get();
    }

    @Override
    public GlobalConfig getGlobalConfig() {
        // Each call returns a new snapshot, so callers must call again to see later config edits.
        return NeoForgeConfigManager.getGlobalConfig();
    }
}
