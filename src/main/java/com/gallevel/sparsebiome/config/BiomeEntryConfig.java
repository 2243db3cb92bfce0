package com.gallevel.sparsebiome.config;

import com.gallevel.sparsebiome.SparseBiomeConstants;
import com.google.gson.annotations.SerializedName;

/**
 * Represents the configuration for a single biome inside a sparsebiome JSON file.
 *
 * The biome is identified by a plain string ID so this class stays loader-agnostic.
 */
public final class BiomeEntryConfig {

    /**
     * The namespaced biome ID.
     */
    @SerializedName("id")
    private String biomeId;

    /**
     * Density weight multiplier, default {@code 1.0}.
     */
    @SerializedName("weight")
    private double weight = 1.0;

    /**
     * Enabled flag. Setting to {@code false} suppresses the
     * biome without writing {@code "weight": 0.0}.
     */
    @SerializedName("enabled")
    private boolean enabled = true;

    /**
     * No-arg constructor required by GSON.
     */
    public BiomeEntryConfig() {}

    /**
     * Convenience constructor for programmatic use, e.g. writing default configs.
     *
     * @param biomeId biome namespaced ID
     * @param weight  density weight multiplier
     * @param enabled whether the biome is active
     */
    public BiomeEntryConfig(String biomeId, double weight, boolean enabled) {
        // Values are stored as given; entries with a null ID are left out of DimensionConfig
        // lookups.
        this.biomeId = biomeId;
        this.weight  = weight;
        this.enabled = enabled;
    }

    /**
     * Returns the canonical biome identifier (e.g. {@code "minecraft:plains"}).
     *
     * @return biome namespaced ID, never {@code null} for valid entries
     */
    public String getBiomeId() {
        return biomeId;
    }

    /**
     * Returns the effective density weight, accounting for the {@code enabled} flag.
     * If {@code enabled} is {@code false}, this method always returns {@code 0.0}.
     *
     * @return effective weight
     */
    public double getEffectiveWeight() {
        // A disabled entry reports 0.0 whatever its stored weight; an enabled entry returns its
        // weight unchanged, even a negative one.
        return enabled ? weight : 0.0;
    }

    /**
     * @return raw weight value as specified in the config file
     */
    public double getWeight() {
        return weight;
    }

    /**
     * Raw flag as read, used to tell a disabled entry from an enabled one with weight 0.0.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns {@code true} if this biome is disabled or its weight is effectively zero.
     */
    public boolean isExcluded() {
        // Any weight at or below 1e-4 counts as excluded, negatives included, so 0.00005 is
        // excluded while getEffectiveWeight still returns 0.00005.
        return !enabled || weight <= SparseBiomeConstants.EXCLUSION_THRESHOLD;
    }

    @Override
    public String toString() {
        return "BiomeEntryConfig{id='" + biomeId + "', weight=" + weight + ", enabled=" + enabled + "}";
    }
}
