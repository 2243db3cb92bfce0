// Stand-in for the NeoForge loader (not served).
package net.neoforged.fml.config;

public final class ModConfig {

    /** A COMMON config lives in config/&lt;modid&gt;-common.toml. */
    public enum Type {
        COMMON
    }

    private ModConfig() {}
}
