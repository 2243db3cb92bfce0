/*
 * Unit tests of DimensionConfig's lookups on configs built in memory, covering exclusion, override
 * and fully-disabled checks.
 */
package com.gallevel.sparsebiome.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class DimensionConfigTest {

    static DimensionConfig config(BiomeEntryConfig... entries) {
        return new DimensionConfig("minecraft:overworld", List.of(entries));
    }

    /**
     * The cut-off lies between 1e-4, excluded, and 2e-4, kept; negative weights are excluded too,
     * a disabled entry reads as weight 0.0 whatever it stores, and an unlisted biome is neither
     * excluded nor weighted below 1.0.
     */
    @Test
    void exclusionCoversDisabledEntriesAndWeightsAtOrBelowTheThreshold() {
        DimensionConfig cfg = config(new BiomeEntryConfig("a", 1e-4, true), new BiomeEntryConfig("b", 2e-4, true),
                new BiomeEntryConfig("c", -1.0, true), new BiomeEntryConfig("d", 2.0, false));
        assertTrue(cfg.isBiomeExcluded("a"));
        assertFalse(cfg.isBiomeExcluded("b"));
        assertTrue(cfg.isBiomeExcluded("c"));
        assertTrue(cfg.isBiomeExcluded("d"));
        assertFalse(cfg.isBiomeExcluded("unlisted"));
        assertEquals(0.0, cfg.getBiomeWeight("d"));
        assertEquals(2e-4, cfg.getBiomeWeight("b"));
        assertEquals(1.0, cfg.getBiomeWeight("unlisted"));
    }

    /**
     * A weight within about 1e-4 of 1.0 is no override (1.00005 is not, 1.001 is), but disabling
     * counts at any weight.
     */
    @Test
    void overridesIgnoreWeightsWithinToleranceOfOne() {
        assertFalse(config(new BiomeEntryConfig("a", 1.00005, true)).hasAnyOverride());
        assertFalse(config(new BiomeEntryConfig("a", 1.00005, true)).hasBiomeOverride("a"));
        assertTrue(config(new BiomeEntryConfig("a", 1.001, true)).hasAnyOverride());
        assertTrue(config(new BiomeEntryConfig("a", 1.0, false)).hasAnyOverride());
        assertTrue(config(new BiomeEntryConfig("a", 1.0, false)).hasBiomeOverride("a"));
    }

    /**
     * An empty config is never fully disabled. A later entry for b replaces the earlier disabled
     * one in lookups, so adding b at 0.5 lifts the fully disabled state.
     */
    @Test
    void fullyDisabledNeedsEntriesAndEveryOneExcluded() {
        assertFalse(config().isFullyDisabled());
        DimensionConfig cfg = config(new BiomeEntryConfig("a", 0.0, true), new BiomeEntryConfig("b", 1.0, false));
        assertTrue(cfg.isFullyDisabled());
        assertEquals(0.0, cfg.getBiomeWeight("b"));
        cfg.addBiome(new BiomeEntryConfig("b", 0.5, true));
        assertFalse(cfg.isFullyDisabled());
        assertEquals(0.5, cfg.getBiomeWeight("b"));
    }
}
