package com.gallevel.sparsebiome.neoforge.event;

import static com.gallevel.sparsebiome.neoforge.SparseBiome.LOGGER;

import com.gallevel.sparsebiome.api.SparseBiomeAPI;
import com.gallevel.sparsebiome.config.ConfigLoader;
import com.gallevel.sparsebiome.config.DimensionConfig;
import com.gallevel.sparsebiome.neoforge.command.SparseBiomeCommand;
import com.gallevel.sparsebiome.neoforge.worldgen.BiomeWeightModifier;

import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * NeoForge {@link SubscribeEvent} handler that hooks into world-level events
 * to discover available biomes and auto-populate config files.
 *
 * <p>On {@link LevelEvent.Load}, the handler collects every biome string ID
 * present in the level's {@link ChunkGenerator} and passes them to
 * {@link ConfigLoader} so that new biomes are appended to the matching
 * dimension config file, then applies the biome modifier to the dimension.
 *
 * <p>{@link #onRegisterCommands} registers the {@code /sparsebiome} command tree
 * via {@link SparseBiomeCommand#register(RegisterCommandsEvent)}.
 */
public final class WorldGenEventHandler {

    private WorldGenEventHandler() {}

    // ── Level load ────────────────────────────────────────────────────────────

    /**
     * Fires whenever a level finishes loading.
     *
     * <p>Runs two operations:
     * <ol>
     *   <li><b>Config auto-population</b> — collects every biome string ID present
     *       in the live {@link ChunkGenerator} and appends any unlisted entries to
     *       the matching config file via {@link ConfigLoader}.</li>
     *   <li><b>Biome modifier</b> — applies {@link BiomeWeightModifier} to the
     *       level's chunk generator for this dimension.</li>
     * </ol>
     *
     * @param event the load event (only {@link ServerLevel} instances are handled)
     */
    @SubscribeEvent
    public static void onLevelLoad(LevelEvent.Load event) {
        // ── Per-level biome discovery ─────────────────────────────────────────

        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;
        // With the mod switched off, a level is left as it is: no config write, no wrapper.
        if (!SparseBiomeAPI.getLoaderAdapter().getGlobalConfig().isEnabled()) return;

        // Client levels are rejected above, so config files are only written from server levels.
        ResourceKey<Level> levelKey     = serverLevel.dimension();
        String             dimensionId  = levelKey.identifier().toString();
        ChunkGenerator     generator    = serverLevel.getChunkSource().getGenerator();

        // Discovery and re-registration happen before apply, so apply runs after SparseBiomeAPI
        // holds any newly appended entries.
        Set<String> discoveredBiomes = collectBiomeIds(generator, serverLevel);

        LOGGER.debug("[SparseBiome] Discovered {} biome(s) in dimension '{}'.",
                discoveredBiomes.size(), dimensionId);

        // Append any newly discovered biomes to the on-disk config.
        Path configDir  = SparseBiomeAPI.getLoaderAdapter().getConfigDirectory();
        // Returns false when nothing was written, which skips the rescan below.
        boolean configUpdated = ConfigLoader.appendMissingBiomes(configDir, dimensionId, discoveredBiomes);

        // When files changed, re-register so the API sees the latest config.
        if (configUpdated) {
            Map<String, DimensionConfig> all = ConfigLoader.scan(configDir);
            // Registers every scanned config without clearing first, so each dimension key is
            // overwritten with its file's current contents.
            all.forEach(SparseBiomeAPI::register);
        }

        // ── Biome modifier ────────────────────────────────────────────────────
        LOGGER.debug("[SparseBiome] Applying biome modifier for dimension '{}'.", dimensionId);
        // Runs on every server level load, even when no config file changed.
        BiomeWeightModifier.apply(generator, ResourceKey.create(Registries.LEVEL_STEM, levelKey.identifier()));
    }

    // ── Commands ──────────────────────────────────────────────────────────────

    /**
     * Registers the {@code /sparsebiome} command tree.
     *
     * <p>Delegates to {@link SparseBiomeCommand#register(RegisterCommandsEvent)},
     * which builds the full command tree including all sub-commands.
     * Subscribed to {@link RegisterCommandsEvent}.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        SparseBiomeCommand.register(event);
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    /**
     * The identifier of TerraBlender's {@code deferred_placeholder} biome.
     * Entries backed by this identifier are filtered out by
     * {@link #collectBiomeIds} because they are not real game biomes.
     */
    private static final String TERRABLENDER_PLACEHOLDER =
            "terrablender:deferred_placeholder";

    /**
     * Collects all biome identifier strings present in the given level, merging
     * two sources:
     *
     * <ol>
     *   <li>{@link ChunkGenerator#getBiomeSource() getBiomeSource}().
     *       {@link net.minecraft.world.level.biome.BiomeSource#possibleBiomes()
     *       possibleBiomes()}.</li>
     *   <li>The matching {@link Registries#BIOME} dimension tag
     *       ({@code #is_overworld} / {@code #is_nether} / {@code #is_end}), so
     *       biomes in the tag that {@code possibleBiomes()} does not return are
     *       discovered too.</li>
     * </ol>
     *
     * <p>Dimensions other than overworld / nether / end only get source 1.
     *
     * <p>The result is a {@link TreeSet} for deterministic ordering.
     *
     * <p>The TerraBlender {@code deferred_placeholder} ID is skipped when read
     * from {@code possibleBiomes()}.
     */
    public static Set<String> collectBiomeIds(ChunkGenerator generator, ServerLevel serverLevel) {
        // A TreeSet sorts the IDs and drops duplicates, so a biome returned by both sources (for
        // example minecraft:plains) appears once.
        Set<String> ids = new TreeSet<>();

        for (Holder<Biome> holder : generator.getBiomeSource().possibleBiomes()) {
            // Direct holders carry no registry key. They yield no ID string and are skipped.
            String id = holder.unwrapKey()
                    .map(ResourceKey::identifier)
                    .map(Identifier::toString)
                    .orElse(null);
            if (id == null) continue;

            // The placeholder is filtered only here; biomes taken from the dimension tag are added
            // unfiltered.
            if (TERRABLENDER_PLACEHOLDER.equals(id)) {
                LOGGER.debug("[SparseBiome] TerraBlender placeholder filtered out in '{}'.",
                        serverLevel.dimension().identifier());
                continue;
            }
            ids.add(id);
        }

        // Runs after the source scan so that both sources merge into the same set.
        appendBiomesFromDimensionTag(serverLevel, ids);
        return ids;
    }

    /**
     * Augments {@code ids} with every biome listed in the dimension-specific
     * Minecraft biome tag for the level's dimension, if one exists.  See
     * {@link #collectBiomeIds} for the rationale.
     *
     * <p>Adds nothing when the dimension is not overworld / nether / end (logged
     * at debug level), when the tag is absent, or when the scan throws an
     * {@link IllegalStateException} (logged as a warning).
     *
     * @param serverLevel the level whose dimension key identifies which tag to scan
     * @param ids         the mutable set to augment with tag-discovered biome IDs
     */
    private static void appendBiomesFromDimensionTag(ServerLevel serverLevel, Set<String> ids) {
        // The match uses only the level ID, so a modded dimension gets no tag scan.
        TagKey<Biome> tag = dimensionBiomeTag(serverLevel.dimension());
        if (tag == null) {
            LOGGER.debug(
                    "[SparseBiome] No dimension biome tag mapping for '{}'; "
                            + "modded biomes not returned by possibleBiomes() in this "
                            + "dimension may not be discovered.",
                    serverLevel.dimension().identifier());
            return;
        }
        try {
            // An absent tag yields an empty Optional and adds nothing. If an IllegalStateException
            // is thrown, the IDs already collected are kept.
            serverLevel.registryAccess()
                    .lookupOrThrow(Registries.BIOME)
                    .get(tag)
                    .ifPresent(tagSet -> tagSet.forEach(h ->
                            h.unwrapKey()
                                    .map(ResourceKey::identifier)
                                    .map(Identifier::toString)
                                    .ifPresent(ids::add)));
        } catch (IllegalStateException e) {
            LOGGER.warn("[SparseBiome] Failed to scan biome tag '{}' for dimension '{}': {}",
                    tag.location(), serverLevel.dimension().identifier(), e.getMessage());
        }
    }

    /**
     * Returns the Minecraft dimension-biome tag that contains all standard
     * world-gen biomes for the given dimension, or {@code null} if the dimension
     * has no well-known tag.
     *
     * <p>Matches against the string form of {@link ResourceKey#identifier()}.
     *
     * @param dimension the dimension key
     * @return the corresponding tag, or {@code null} if none applies
     */
    private static TagKey<Biome> dimensionBiomeTag(ResourceKey<Level> dimension) {
        // These are level IDs, not config file names; the nether level is minecraft:the_nether,
        // not minecraft:nether.
        return switch (dimension.identifier().toString()) {
            case "minecraft:overworld"  -> BiomeTags.IS_OVERWORLD;
            case "minecraft:the_nether" -> BiomeTags.IS_NETHER;
            case "minecraft:the_end"    -> BiomeTags.IS_END;
            default                     -> null;
        };
    }

}
