package com.gallevel.sparsebiome.config;

/**
 * Global, dimension-independent settings.
 */
public final class GlobalConfig {

    /** Whether the mod is enabled. Defaults to true. */
    private boolean enabled = true;

    /**
     * Whether strict exclusion is enabled.
     * Defaults to true.
     */
    private boolean strictExclusion = true;

    /**
     * Seed value for weighting. Defaults to 0.
     */
    private long weightSeed = 0;

    /**
     * Plain mutable holder; the field defaults apply until the setters are called.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isStrictExclusion() {
        return strictExclusion;
    }

    public void setStrictExclusion(boolean strictExclusion) {
        this.strictExclusion = strictExclusion;
    }

    /**
     * 0 is the default, not a sentinel; nothing here tells an unset seed from an explicit 0.
     */
    public long getWeightSeed() {
        return weightSeed;
    }

    public void setWeightSeed(long weightSeed) {
        this.weightSeed = weightSeed;
    }
}
