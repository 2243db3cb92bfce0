package com.gallevel.sparsebiome.neoforge.command;

import static com.gallevel.sparsebiome.neoforge.SparseBiome.LOGGER;

import com.gallevel.sparsebiome.api.SparseBiomeAPI;
import com.gallevel.sparsebiome.config.ConfigLoader;
import com.gallevel.sparsebiome.config.DimensionConfig;
import com.gallevel.sparsebiome.neoforge.SparseBiome;
import com.gallevel.sparsebiome.neoforge.event.WorldGenEventHandler;
import com.gallevel.sparsebiome.neoforge.worldgen.BiomeWeightModifier;
import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.LevelStem;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Registers and handles all {@code /sparsebiome} sub-commands
 * ({@code reload}, {@code discover}).
 *
 * <p>Both sub-commands require level-2 (gamemaster) permissions.
 * {@code reload} re-reads all dimension config files and re-applies the biome
 * modifier to each loaded dimension via {@link BiomeWeightModifier#apply}.
 * {@code discover} scans the live biome source for unlisted biomes, appends
 * them to the config files, then re-registers the configs.
 *
 * <p>Registered via {@link net.neoforged.neoforge.event.RegisterCommandsEvent}
 * in {@link com.gallevel.sparsebiome.neoforge.event.WorldGenEventHandler}.
 */
public final class SparseBiomeCommand {

    private SparseBiomeCommand() {}

    /**
     * Registers the full {@code /sparsebiome} command tree with the given
     * {@link RegisterCommandsEvent}.
     *
     * <p>Command tree:
     * <pre>
     * /sparsebiome (level 2+)
     *   reload                    — reload all dimension configs from disk
     *   discover                  — scan for unlisted biomes and append them to the configs
     * </pre>
     */
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // The permission check sits on the root node, so sources below level 2 cannot see or run
        // either sub-command.
        dispatcher.register(Commands.literal("sparsebiome")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("reload")
                        .executes(ctx -> executeReload(ctx.getSource())))
                .then(Commands.literal("discover")
                        .executes(ctx -> executeDiscover(ctx.getSource()))));
    }

    // ── /sparsebiome reload ───────────────────────────────────────────────────

    /**
     * Reloads all dimension configs from disk, re-applies the biome modifier to
     * every loaded dimension via {@link BiomeWeightModifier#apply}, then reports
     * the set of affected dimensions back to the command source.
     *
     * <p>After the reload a warning is logged and sent to the source for any dimension
     * with all biomes disabled — that dimension will generate as void.
     *
     * @param source the command source to receive the feedback
     * @return {@code 1} (Brigadier success)
     */
    private static int executeReload(CommandSourceStack source) {
        LOGGER.info("[SparseBiome] Hot-reload triggered by {}.", source.getTextName());

        // 1. Re-read all config files from disk and repopulate SparseBiomeAPI.
        //    Must run first so the modifier sees the updated configs.
        SparseBiome.reload();

        // 2. Re-apply the biome modifier to every loaded dimension.
        //    Track fully-disabled dimensions so we can warn the source.
        MinecraftServer server = source.getServer();
        // This lists every loaded level, including levels that have no config file.
        List<String> reinjected = new ArrayList<>();
        List<String> fullyDisabled = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            ResourceKey<Level> levelKey = level.dimension();
            String dimId = levelKey.identifier().toString();
            // apply takes a LevelStem key, built here from the same identifier as the level key;
            // for example, level minecraft:the_nether maps to stem minecraft:the_nether.
            ResourceKey<LevelStem> stemKey = ResourceKey.create(Registries.LEVEL_STEM, levelKey.identifier());
            BiomeWeightModifier.apply(level.getChunkSource().getGenerator(), stemKey);
            reinjected.add(dimId);
            // Checked after apply and after SparseBiome.reload, so the warning reflects the
            // configs that were just re-read.
            if (SparseBiomeAPI.getConfig(dimId).isFullyDisabled()) {
                fullyDisabled.add(dimId);
            }
        }

        // Joined once outside the supplier so the lambda captures an effectively final value.
        String dims = String.join(", ", reinjected);
        LOGGER.info("[SparseBiome] Re-injected biome source for: {}.", dims);
        // The true flag also broadcasts the message to other operators and to the server log.
        source.sendSuccess(
                () -> Component.literal("[SparseBiome] Configs reloaded. Dimensions updated: " + dims),
                true);

        // 3. Warn about any dimensions that are now void due to all biomes being disabled.
        warnFullyDisabledDimensions(source, fullyDisabled);

        // Always returns 1, even when no level was loaded.
        return 1;
    }

    // ── /sparsebiome discover ─────────────────────────────────────────────────

    /**
     * Scans every currently loaded dimension for biomes not yet listed in its
     * config file, appends any discovered entries, then re-registers all
     * configs if any file changed. The new entries take effect after
     * {@code /sparsebiome reload}.
     *
     * <p>This is a manual equivalent of the discovery that runs automatically on
     * {@link net.neoforged.neoforge.event.level.LevelEvent.Load}.
     *
     * <p>After the discovery pass, if all biomes in any dimension are disabled a
     * warning is logged and sent to the source because that dimension will
     * generate as void.
     *
     * @param source the command source to receive the feedback
     * @return {@code 1} (Brigadier success)
     */
    private static int executeDiscover(CommandSourceStack source) {
        LOGGER.info("[SparseBiome] Manual biome discovery triggered by {}.", source.getTextName());

        MinecraftServer server = source.getServer();
        Path configDir = SparseBiomeAPI.getLoaderAdapter().getConfigDirectory();
        List<String> updated = new ArrayList<>();

        for (ServerLevel level : server.getAllLevels()) {
            String dimensionId = level.dimension().identifier().toString();
            ChunkGenerator generator = level.getChunkSource().getGenerator();
            Set<String> discovered = WorldGenEventHandler.collectBiomeIds(generator, level);
            // Returns true only when a file was written, and only those dimensions are reported as
            // updated.
            boolean changed = ConfigLoader.appendMissingBiomes(configDir, dimensionId, discovered);
            if (changed) {
                updated.add(dimensionId);
            }
        }

        // If no file changed, SparseBiomeAPI is left exactly as it was.
        if (!updated.isEmpty()) {
            // Re-parse the updated files so SparseBiomeAPI has the freshly
            // appended entries.
            Map<String, DimensionConfig> all = ConfigLoader.scan(configDir);
            // This registers every scanned config without clearing first, and each entry
            // overwrites its dimension key. The chunk generators are not re-modified here, because
            // BiomeWeightModifier.apply is not called; that is why the message asks for a reload.
            all.forEach(SparseBiomeAPI::register);

            String dims = String.join(", ", updated);
            LOGGER.info("[SparseBiome] Discovery updated config(s) for: {}.", dims);
            source.sendSuccess(
                    () -> Component.literal(
                            "[SparseBiome] Discovery complete. Config(s) updated for: "
                            + String.join(", ", updated)
                            + ". Run /sparsebiome reload to apply."),
                    true);
        } else {
            LOGGER.info("[SparseBiome] Discovery found no new biomes.");
            source.sendSuccess(
                    () -> Component.literal(
                            "[SparseBiome] Discovery complete. All biomes are already listed in the config files."),
                    true);
        }

        // Warn about any dimensions that are now all-disabled after a discover pass.
        List<String> fullyDisabled = new ArrayList<>();
        // A second pass over all levels, so dimensions that discovery left unchanged are checked
        // too.
        for (ServerLevel level : server.getAllLevels()) {
            String dimId = level.dimension().identifier().toString();
            if (SparseBiomeAPI.getConfig(dimId).isFullyDisabled()) {
                fullyDisabled.add(dimId);
            }
        }
        warnFullyDisabledDimensions(source, fullyDisabled);

        return 1;
    }

    // ── Shared warning helper ─────────────────────────────────────────────────

    /**
     * Logs a warning and sends one feedback message to {@code source} listing
     * the dimensions in {@code fullyDisabled}; does nothing if the list is empty.
     *
     * @param source        the command source to receive the warning message
     * @param fullyDisabled list of dimension key strings whose biome configs are
     *                      entirely disabled
     */
    private static void warnFullyDisabledDimensions(CommandSourceStack source,
                                                    List<String> fullyDisabled) {
        // Returns early so that no warning with an empty list is logged or sent.
        if (fullyDisabled.isEmpty()) {
            return;
        }
        String disabledDims = String.join(", ", fullyDisabled);
        LOGGER.warn("[SparseBiome] The following dimension(s) have all biomes disabled and will "
                + "generate as void: {}. Enable at least one biome in the corresponding config file(s).",
                disabledDims);
        // Sent as ordinary feedback and broadcast like the other messages; the calling command
        // still returns 1.
        source.sendSuccess(
                () -> Component.literal("[SparseBiome] WARNING: All biomes are disabled in: "
                        + disabledDims + ". These dimensions will generate as void."),
                true);
    }
}
