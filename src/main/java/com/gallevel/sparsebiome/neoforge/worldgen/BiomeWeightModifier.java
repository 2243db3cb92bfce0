/*
 * Installs or removes the sparse-biome wrapper on a dimension's chunk generator by writing its
 * biome-source field through reflection. apply reads the dimension's config; with no overrides it
 * only restores the unwrapped source when a wrapper is present, otherwise it builds a fresh
 * wrapper from the global weight seed and strict-exclusion flag. Unwrapping before wrapping means
 * repeated calls replace the layer rather than stack it. The field to write is found by walking
 * the generator's class chain.
 */
package com.gallevel.sparsebiome.neoforge.worldgen;

import com.gallevel.sparsebiome.api.SparseBiomeAPI;
import com.gallevel.sparsebiome.config.DimensionConfig;
import com.gallevel.sparsebiome.config.GlobalConfig;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.LevelStem;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 对指定维度的 ChunkGenerator 进行生物群系权重修改的注入器。
 * <p>
 * 通过 Java 反射替换 ChunkGenerator 内部的 BiomeSource 字段，
 * 注入 SparseBiomeBiomeSource 包装层。字段通过遍历类的所有字段，
 * 按名称或类型匹配来定位。
 */
public final class BiomeWeightModifier {

    private static final Logger LOGGER = LogManager.getLogger("sparsebiome.BiomeWeightModifier");

    /** ChunkGenerator 子类中常见的 BiomeSource 字段名 */
    private static final String[] BIOME_SOURCE_FIELD_NAMES = {
        "biomeSource"
    };

    private BiomeWeightModifier() {}

    /**
     * 对指定维度的 ChunkGenerator 应用权重过滤。
     *
     * @param generator      原始区块生成器
     * @param dimensionKey   维度 ResourceKey
     */
    public static void apply(ChunkGenerator generator, ResourceKey<LevelStem> dimensionKey) {
        // The per-dimension config is looked up by the dimension key's identifier string.
        String dimensionId = dimensionKey.identifier().toString();
        DimensionConfig cfg = SparseBiomeAPI.getConfig(dimensionId);

        // 如果没有任何权重覆写：换回先前注入的包装层所包装的原始群系源，然后跳过
        if (!cfg.hasAnyOverride()) {
            // Generators that were never wrapped are left untouched here, so no reflection runs
            // for them.
            if (generator.getBiomeSource() instanceof SparseBiomeBiomeSource) {
                injectBiomeSource(generator, unwrap(generator.getBiomeSource()));
            }
            return;
        }

        // 如果所有群系都被排除，输出错误警告
        if (cfg.isFullyDisabled()) {
            // This only logs; execution continues and the wrapper is still injected.
            LOGGER.error("[SparseBiome] All biomes are disabled in dimension '{}'. "
                + "The dimension will be launched as a void dimension. "
                + "Please enable at least one biome in the config.", dimensionId);
        }

        GlobalConfig global = SparseBiomeAPI.getLoaderAdapter().getGlobalConfig();
        long weightSeed = global.getWeightSeed();

        // Unwrapping first keeps exactly one layer: reapplying after a config change swaps the old
        // wrapper for a new one around the same original source.
        BiomeSource original = unwrap(generator.getBiomeSource());
        SparseBiomeBiomeSource wrapper = new SparseBiomeBiomeSource(original, cfg, weightSeed, global.isStrictExclusion());

        injectBiomeSource(generator, wrapper);
    }

    /** 展开已有的 SparseBiomeBiomeSource，避免嵌套包装。 */
    private static BiomeSource unwrap(BiomeSource source) {
        if (source instanceof SparseBiomeBiomeSource sparseBiome) {
            return sparseBiome.getWrapped();
        }
        return source;
    }

    /**
     * 通过遍历 ChunkGenerator 类的所有字段来定位并替换 BiomeSource 字段。
     * 使用名称或类型匹配的第一个字段。
     */
    private static void injectBiomeSource(ChunkGenerator generator, BiomeSource replacement) {
        Optional<Field> fieldOpt = findBiomeSourceField(generator.getClass());
        if (fieldOpt.isEmpty()) {
            LOGGER.warn("[SparseBiome] Could not find biomeSource field in {}. Injection skipped.",
                generator.getClass().getName());
            return;
        }
        Field field = fieldOpt.get();
        // setAccessible lets the write succeed even when the field is not public.
        field.setAccessible(true);
        try {
            // On failure the error is only logged and the generator keeps whatever source it had.
            field.set(generator, replacement);
        } catch (IllegalAccessException e) {
            LOGGER.error("[SparseBiome] Failed to inject biome source wrapper: {}", e.getMessage());
        }
    }

    /** 沿类继承链向上搜索按名称或类型匹配的 BiomeSource 字段。 */
    private static Optional<Field> findBiomeSourceField(Class<?> clazz) {
        // Searching from the concrete class upward means a field declared on a subclass is found
        // before one on a superclass, and the walk ends before Object.
        while (clazz != null && clazz != Object.class) {
            // 已知字段名或 BiomeSource 类型匹配
            for (String name : BIOME_SOURCE_FIELD_NAMES) {
                // A field matches by its name or by having a declared type of exactly BiomeSource;
                // a differently named field typed as a BiomeSource subclass is not matched.
                Optional<Field> f = Arrays.stream(clazz.getDeclaredFields())
                    .filter(field -> field.getName().equals(name)
                        || field.getType().equals(BiomeSource.class))
                    .findFirst();
                if (f.isPresent()) {
                    return f;
                }
            }
            clazz = clazz.getSuperclass();
        }
        // An empty result makes injectBiomeSource log a warning and skip the write.
        return Optional.empty();
    }
}
