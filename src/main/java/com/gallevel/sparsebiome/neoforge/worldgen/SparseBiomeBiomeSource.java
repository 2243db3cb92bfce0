/*
 * Wraps another biome source and filters what it reports, thinning or removing configured biomes.
 * Each getNoiseBiome call asks the wrapped source first, then checks the biome's registry ID
 * against the dimension config. Excluded biomes are swapped for a nearby allowed biome when strict
 * exclusion is on. Biomes with a fractional weight are swapped only when a seeded hash of x and z
 * says so. possibleBiomes is pruned the same way so the advertised set matches what generation can
 * return.
 */
package com.gallevel.sparsebiome.neoforge.worldgen;

import com.gallevel.sparsebiome.config.BiomeEntryConfig;
import com.gallevel.sparsebiome.config.DimensionConfig;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

/**
 * SparseBiome 的群系过滤包装层。
 * <p>
 * 继承 Minecraft 原版 BiomeSource，将每次 {@code getNoiseBiome} 调用转发给被包装的原始群系源，
 * 并在返回前按配置决定是否用相邻群系替换候选值。
 * <p>
 * 替换逻辑：
 * - 若群系被排除：严格排除时返回相邻位置的替代群系，否则保留原群系
 * - 若权重 > 0 且 < 1：以 1 - weight 的概率替换（使用确定性哈希保证不同平台结果一致）
 * - 其余情况：保留原群系
 */
public final class SparseBiomeBiomeSource extends BiomeSource {

    /**
     * 仅序列化被包装的群系源；解码时使用空的维度配置和种子 0。
     */
    public static final MapCodec<SparseBiomeBiomeSource> CODEC =
        RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                BiomeSource.CODEC.fieldOf("wrapped")
                    .forGetter(s -> s.wrapped)
            ).apply(instance, wrapped ->
                new SparseBiomeBiomeSource(wrapped, new DimensionConfig(), 0L, true)
            )
        );

    /** 被包装的原始生物群系源 */
    private final BiomeSource wrapped;
    /** 该维度的权重配置 */
    private final DimensionConfig dimensionConfig;
    /** 确定性哈希的种子，来自全局配置 */
    private final long weightSeed;
    /** 严格排除（全局配置 strict_exclusion）；为 false 时被排除的群系照常生成 */
    private final boolean strictExclusion;

    /** 寻找替代群系时的搜索半径（以步长计） */
    private static final int FALLBACK_SEARCH_RADIUS = 3;
    /** 搜索时每次侧移的步长（群系噪声坐标单位） */
    private static final int FALLBACK_SEARCH_STEP = 8;

    public SparseBiomeBiomeSource(BiomeSource wrapped, DimensionConfig dimensionConfig, long weightSeed,
                                  boolean strictExclusion) {
        this.wrapped = wrapped;
        this.dimensionConfig = dimensionConfig;
        this.weightSeed = weightSeed;
        this.strictExclusion = strictExclusion;
    }

    public BiomeSource getWrapped() {
        return wrapped;
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        return wrapped.possibleBiomes().stream();
    }

    @Override
    public Set<Holder<Biome>> possibleBiomes() {
        // 严格排除时，被完全排除的群系不出现在 possibleBiomes 中；与 getNoiseBiome 同样按 isBiomeExcluded 判断，
        // 同一群系列出多次时以最后一项为准
        Set<String> excluded = dimensionConfig.getBiomes().stream()
            .map(BiomeEntryConfig::getBiomeId)
            .filter(dimensionConfig::isBiomeExcluded)
            .collect(Collectors.toSet());

        // With nothing excluded, or with strict exclusion off, the wrapped source's set is
        // returned as is.
        if (excluded.isEmpty() || !strictExclusion) {
            return wrapped.possibleBiomes();
        }

        return wrapped.possibleBiomes().stream()
            .filter(holder -> {
                String id = getBiomeId(holder);
                // Holders without a registry key cannot be matched against config IDs, so they are
                // kept.
                return id == null || !excluded.contains(id);
            })
            .collect(Collectors.toUnmodifiableSet());
    }

    @Override
    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        Holder<Biome> biome = wrapped.getNoiseBiome(x, y, z, sampler);

        String biomeId = getBiomeId(biome);
        // Config lookups are keyed by ID string, so an unkeyed holder passes through unchanged.
        if (biomeId == null) {
            return biome;
        }

        // 完全禁用的群系：严格排除时用相邻位置的替代群系，否则照常生成
        if (dimensionConfig.isBiomeExcluded(biomeId)) {
            return strictExclusion ? findAlternative(x, y, z, sampler) : biome;
        }

        double weight = dimensionConfig.getBiomeWeight(biomeId);

        // 权重在 (0, 1) 内时，由确定性哈希决定是否替换，保证不同平台结果一致
        if (weight < 1.0 && weight > 0.0 && shouldReplace(x, z, weight)) {
            Holder<Biome> alternative = findAlternative(x, y, z, sampler);
            // 只有找到了与原群系不同的替代群系时才返回
            String altId = getBiomeId(alternative);
            // findAlternative can fall back to the original biome, so a candidate with the same ID
            // is not a real replacement.
            if (altId != null && !altId.equals(biomeId)) {
                return alternative;
            }
        }

        return biome;
    }

    /**
     * 在周围 FALLBACK_SEARCH_RADIUS 个步长范围内寻找一个未被禁用的替代群系。
     * 若找不到，则返回原始群系；原始群系被禁用时返回 possibleBiomes 中第一个未被禁用的群系。
     */
    private Holder<Biome> findAlternative(int x, int y, int z, Climate.Sampler sampler) {
        // This probes a 7×7 grid minus the centre, 48 samples at offsets up to ±24, ring by ring
        // outward (one step, then two, then three). It returns the first allowed biome, so one from
        // the nearest ring that has any.
        for (int ring = 1; ring <= FALLBACK_SEARCH_RADIUS; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    // Skips cells inside the current ring that earlier rings already probed; for
                    // ring 2, the cell (1, 0) is skipped while (2, 0) and (1, 2) are probed.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                    Holder<Biome> candidate = wrapped.getNoiseBiome(
                        x + dx * FALLBACK_SEARCH_STEP,
                        y,
                        z + dz * FALLBACK_SEARCH_STEP,
                        sampler
                    );
                    String candidateId = getBiomeId(candidate);
                    if (candidateId == null) continue;
                    if (!dimensionConfig.isBiomeExcluded(candidateId)) {
                        return candidate;
                    }
                }
            }
        }
        // 找不到替代——未被禁用的原群系（稀疏化）照常返回；被禁用的则换成 possibleBiomes 中第一个未被禁用的群系，
        // 使返回值不落在 possibleBiomes 之外；全部被禁用时才返回原群系，让游戏继续
        Holder<Biome> original = wrapped.getNoiseBiome(x, y, z, sampler);
        if (!dimensionConfig.isBiomeExcluded(getBiomeId(original))) {
            return original;
        }
        // Order follows the wrapped source's set iteration, so which biome counts as first depends
        // on that set.
        return wrapped.possibleBiomes().stream()
            .filter(candidate -> getBiomeId(candidate) != null && !dimensionConfig.isBiomeExcluded(getBiomeId(candidate)))
            .findFirst()
            .orElse(original);
    }

    /**
     * 确定性哈希决策，以 1 - weight 的概率决定是否替换群系。
     * 结果只取决于种子和坐标，与区块加载顺序无关。
     */
    private boolean shouldReplace(int x, int z, double weight) {
        // Only the seed, x and z feed the hash, so every y in a column gets the same decision and
        // repeated calls at the same spot always agree.
        long h = weightSeed ^ (x * 341873128712L) ^ (z * 132897987541L);
        // 64 位混合
        h = (h ^ (h >>> 33)) * 0xff51afd7ed558ccdL;
        h = (h ^ (h >>> 33)) * 0xc4ceb9fe1a85ec53L;
        h = h ^ (h >>> 33);

        // 将 long 映射到 [0, 1) — 安全处理负数
        double value = (h >>> 11) * 0x1.0p-53D;
        // Replacement happens when the value exceeds the weight; with weight 0.25 about three
        // quarters of columns are replaced, so the biome keeps roughly a quarter of its area.
        return value > weight;
    }

    /** 从 Holder 中提取群系的注册名 ID 字符串。 */
    private static String getBiomeId(Holder<Biome> biome) {
        // The result is the registry key's identifier as a string, or null when the holder has no
        // key.
        return biome.unwrapKey()
            .map(ResourceKey::identifier)
            .map(Identifier::toString)
            .orElse(null);
    }
}
