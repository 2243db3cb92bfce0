package com.gallevel.sparsebiome.config;

import com.gallevel.sparsebiome.SparseBiomeConstants;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents the full contents of a {@code sparsebiome/<dimension>.json} file.
 *
 * Example JSON shape:
 * <pre>{@code
 * {
 *   "config_version": 1,
 *   "dimension": "minecraft:overworld",
 *   "biomes": [
 *     { "id": "minecraft:plains",  "weight": 0.0, "enabled": true },
 *     { "id": "minecraft:desert",  "weight": 2.5, "enabled": true },
 *     { "id": "minecraft:ocean",   "weight": 1.0, "enabled": false }
 *   ]
 * }
 * }</pre>
 *
 * <p>The {@code "dimension"} field is the canonical dimension ID used at runtime
 * (e.g. {@code "minecraft:overworld"}, {@code "mymod:my_dimension"}).
 * Filenames are purely human-readable labels; the {@code "dimension"} field is always
 * authoritative. A file missing the {@code "dimension"} field is skipped with a
 * warning during scanning.</p>
 *
 * The {@code config_version} field is checked by {@link ConfigLoader} during migration.
 */
public final class DimensionConfig {

    // Current schema version.
    public static final int CURRENT_VERSION = 1;

    /**
     * Schema version used for migration checks.
     * Defaults to {@code 0} at GSON deserialisation time when absent,
     * which triggers the migration path on first load.
     */
    @SerializedName("config_version")
    private int configVersion = 0;

    /**
     * The canonical namespaced dimension ID this config applies to,
     * e.g. {@code "minecraft:overworld"} or {@code "mymod:my_dimension"}.
     * This is the authoritative key used by
     * {@link com.gallevel.sparsebiome.api.SparseBiomeAPI} — not the filename.
     */
    @SerializedName("dimension")
    private String dimensionId;

    /**
     * Per-biome overrides. Only biomes that should be changed from the default
     * weight of {@code 1.0} with {@code enabled: true} need an entry.
     */
    @SerializedName("biomes")
    private List<BiomeEntryConfig> biomes = new ArrayList<>();

    /**
     * Lazy lookup map for biome entries. Built on first call to any
     * biome-query method. Marked {@code transient} so GSON skips it.
     */
    private transient Map<String, BiomeEntryConfig> biomeMap;

    /**
     * No-arg constructor required by GSON for deserialisation.
     */
    public DimensionConfig() {}

    /**
     * Constructs a config with the given dimension ID and biome entries.
     * Stamps {@code configVersion} to {@link #CURRENT_VERSION} automatically.
     *
     * @param dimensionId canonical dimension ID, e.g. {@code "minecraft:overworld"}
     * @param biomes      biome entries to include; defensively copied
     */
    public DimensionConfig(String dimensionId, List<BiomeEntryConfig> biomes) {
        // Stamped so configs built in code are never migrated; a null list throws from the
        // ArrayList copy.
        this.dimensionId  = dimensionId;
        this.biomes       = new ArrayList<>(biomes);
        this.configVersion = CURRENT_VERSION;
    }


    /** @return schema version stored in this file */
    public int getConfigVersion() {
        return configVersion;
    }

    /** Overwrites the schema version, e.g. during migration. */
    public void setConfigVersion(int configVersion) {
        this.configVersion = configVersion;
    }

    /** @return the canonical dimension ID this config governs, e.g. {@code "minecraft:overworld"} */
    public String getDimensionId() {
        return dimensionId;
    }

    /** @return unmodifiable view of loaded biome entries */
    public List<BiomeEntryConfig> getBiomes() {
        // Read-only view over the live list, so entries added later through addBiome show through.
        return Collections.unmodifiableList(biomes);
    }

    /**
     * Returns {@code true} if the entry for {@code biomeId} is excluded.
     *
     * @param biomeId namespaced biome ID, e.g. {@code "minecraft:plains"}
     * @return {@code true} if excluded; {@code false} if active or no entry found
     */
    public boolean isBiomeExcluded(String biomeId) {
        // Unlisted biomes are never excluded, so an empty config excludes nothing.
        BiomeEntryConfig entry = getEntry(biomeId);
        return entry != null && entry.isExcluded();
    }

    /**
     * Returns the effective weight multiplier for the given biome.
     *
     * Defaults to {@code 1.0} if the biome has no entry.
     * Returns {@code 0.0} if the entry has {@code enabled: false} or {@code weight: 0.0}.
     *
     * @param biomeId namespaced biome ID
     * @return effective weight
     */
    public double getBiomeWeight(String biomeId) {
        BiomeEntryConfig entry = getEntry(biomeId);
        // e.g. enabled with weight 2.5 → 2.5, disabled → 0.0, unlisted → 1.0.
        return entry == null ? 1.0 : entry.getEffectiveWeight();
    }

    /**
     * Returns {@code true} if the entry for {@code biomeId} has any non-default
     * explicit configuration in the source JSON.
     *
     * <p>Only entries that actively override behaviour return {@code true}:
     * <ul>
     *   <li>{@code enabled: false}  (weight value is ignored when disabled)</li>
     *   <li>{@code enabled: true} with any {@code weight} other than {@code 1.0}</li>
     * </ul>
     *
     * @param biomeId namespaced biome ID
     * @return {@code true} if the config genuinely overrides the default
     */
    public boolean hasBiomeOverride(String biomeId) {
        BiomeEntryConfig entry = getEntry(biomeId);
        if (entry == null) return false;
        double w = entry.getEffectiveWeight(); // 0.0 for disabled, weight otherwise
        // A disabled entry always counts. Otherwise the tolerance is 1e-4, so weight 1.00005 is no
        // override while 1.001 is.
        return !entry.isEnabled() || Math.abs(w - 1.0) > SparseBiomeConstants.EXCLUSION_THRESHOLD;
    }

    /**
     * Returns the matching {@link BiomeEntryConfig} or {@code null}.
     *
     * @param biomeId namespaced biome ID
     * @return matching entry, or {@code null} if the biome has no explicit entry
     */
    public BiomeEntryConfig getEntry(String biomeId) {
        return getBiomeMap().get(biomeId);
    }

    /**
     * Appends a single {@link BiomeEntryConfig} to the biome list.
     *
     * <p>{@link #biomeMap} is invalidated so the next call to any query method
     * will rebuild the index and include this new entry.</p>
     *
     * <p>Used by
     * {@link ConfigLoader#appendMissingBiomes} to
     * extend a config loaded from disk without triggering a full file re-parse.</p>
     *
     * @param entry the biome entry to append
     */
    public void addBiome(BiomeEntryConfig entry) {
        // No duplicate check: after the rebuild, a repeated ID takes over lookups from the earlier
        // entry.
        biomes.add(entry);
        this.biomeMap = null; // force lookup map rebuild on next query
    }

    // ===================
    // Helpers
    // ===================

    /**
     * Returns {@code true} when every biome entry in this config is
     * excluded, meaning no active biome remains.
     * Returns {@code false} when the {@code biomes} array is empty.
     */
    public boolean isFullyDisabled() {
        // The isEmpty guard is needed because allMatch on an empty stream returns true.
        return !biomes.isEmpty() && biomes.stream().allMatch(BiomeEntryConfig::isExcluded);
    }

    /**
     * Returns {@code true} when any biome entry is explicitly disabled or has a
     * non-default weight, i.e. the same test as {@link #hasBiomeOverride(String)}.
     */
    public boolean hasAnyOverride() {
        for (BiomeEntryConfig entry : biomes) {
            // Must stay in step with hasBiomeOverride: a disabled entry counts whatever its
            // weight.
            boolean explicitlyDisabled = !entry.isEnabled();
            boolean meaningfulWeight =
                    Math.abs(entry.getEffectiveWeight() - 1.0) > SparseBiomeConstants.EXCLUSION_THRESHOLD;
            if (explicitlyDisabled || meaningfulWeight) return true;
        }
        return false;
    }

    private Map<String, BiomeEntryConfig> getBiomeMap() {
        // Built from the list on the first query; entries with a null ID are left out.
        if (biomeMap == null) {
            Map<String, BiomeEntryConfig> freshMap = new HashMap<>();
            for (BiomeEntryConfig entry : biomes) {
                if (entry.getBiomeId() != null) {
                    // Later duplicates overwrite earlier ones, so the last matching entry in the
                    // list decides lookups.
                    freshMap.put(entry.getBiomeId(), entry);
                }
            }
            biomeMap = freshMap;
        }
        return biomeMap;
    }
}
