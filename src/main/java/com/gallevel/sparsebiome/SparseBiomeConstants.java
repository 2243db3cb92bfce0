package com.gallevel.sparsebiome;

/**
 * Immutable constants shared across all SparseBiome modules.
 */
public final class SparseBiomeConstants {

    /**
     * Also prefixes logger names, so ConfigLoader logs under "sparsebiome.ConfigLoader".
     */
    public static final String MOD_ID       = "sparsebiome";
    public static final String MOD_NAME     = "Sparse Biome";

    /// Canonical identifiers for the three vanilla dimensions this mod supports.
    public static final String DIM_OVERWORLD = "overworld";
    /**
     * Unlike the namespaced "dimension" field inside a config file, these are bare file stems of
     * the kind ConfigLoader.load takes.
     */
    public static final String DIM_NETHER    = "nether";
    public static final String DIM_THE_END   = "the_end";

    /// Config directory name relative to {@code <GAME>/config/}.
    public static final String CONFIG_DIR = "sparsebiome";

    /// Epsilon for floating-point weight comparisons.
    public static final double EXCLUSION_THRESHOLD = 1e-4;

    /**
     * Private so the class only ever serves as a holder of constants.
     */
    private SparseBiomeConstants() {
        // Utility class; do not instantiate.
    }
}
