package com.gallevel.sparsebiome.config;

import com.gallevel.sparsebiome.SparseBiomeConstants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads, writes, and migrates dimension configuration files.
 *
 * Config files live at:
 * <pre>
 *   config/sparsebiome/&lt;name&gt;.json
 * </pre>
 *
 * If a requested file is missing, the bundled default from the JAR resource folder is
 * copied to the config directory. On each read,
 * <ol>
 *   <li>Files are parsed from disk.</li>
 *   <li>{@code configVersion} is checked; if &lt; {@link DimensionConfig#CURRENT_VERSION}
 *       the file is migrated and rewritten once.</li>
 * </ol>
 */
public final class ConfigLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger(SparseBiomeConstants.MOD_ID + ".ConfigLoader");

    /// Single shared Gson instance; thread-safe after construction.
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private ConfigLoader() {}

    // Public API

    /**
     * Loads (and optionally migrates) the config for one dimension.
     *
     * @param configDir   root config directory
     * @param dimensionName file stem, e.g. {@code "overworld"}, {@code "nether"}, or {@code "the_end"}
     * @return parsed {@link DimensionConfig} with at least a no-op empty config as fallback
     */
    public static DimensionConfig load(Path configDir, String dimensionName) {
        // dimensionName is appended with .json unchanged, so it must already be a plain file stem
        // such as "overworld". The file must exist before parsing; if it cannot be created, the
        // read fails and an empty config comes back instead of an exception.
        Path file = resolveConfigFile(configDir, dimensionName);

        // Step 1: ensure bundled defaults exist before reading.
        ensureExists(file, dimensionName);

        // Step 2: parse and migrate.
        return parseAndMigrate(file, dimensionName, configDir);
    }

    /**
     * Scans {@code configDir/sparsebiome/} for all {@code *.json} files and loads
     * each one, regardless of its filename.
     *
     * <p>The dimension ID used as the map key is read from the {@code "dimension"}
     * field inside the JSON — not from the filename. This means a file named
     * {@code create_dim.json} with {@code "dimension": "create:create_dim"} will
     * be registered under {@code "create:create_dim"}.</p>
     *
     * <p>Files that cannot be parsed or that are missing the {@code "dimension"} field
     * are skipped with a warning rather than an exception, so a single broken file
     * does not prevent other dimensions from loading.</p>
     *
     * @param configDir root {@code config/} directory
     * @return map of {@code dimensionId → DimensionConfig}; never {@code null}
     */
    public static Map<String, DimensionConfig> scan(Path configDir) {
        // A missing directory yields an empty map and is not created here.
        Path sparsebiomeDir = configDir.resolve(SparseBiomeConstants.CONFIG_DIR);
        if (!Files.isDirectory(sparsebiomeDir)) return Collections.emptyMap();

        Map<String, DimensionConfig> results = new HashMap<>();

        // Files.list is not recursive, so subdirectories are ignored; try-with-resources closes
        // the directory handle.
        try (Stream<Path> files = Files.list(sparsebiomeDir)) {
            // Sorting by path fixes the load order, so with duplicate dimension IDs the file that
            // sorts last wins, e.g. b.json over a.json.
            files
                    .filter(p -> p.getFileName().toString().endsWith(".json"))
                    .sorted()
                    .forEach(file -> {
                        // Derive a label for logging; the actual key comes from inside the file.
                        String stem = stripExtension(file.getFileName().toString());

                        // Parsing also migrates, so an outdated file found here is rewritten on
                        // disk. A broken file comes back as an empty config with no dimension ID
                        // and is skipped below.
                        DimensionConfig cfg = parseAndMigrate(file, stem, configDir);
                        String dimId = cfg.getDimensionId();

                        if (dimId == null || dimId.isBlank()) {
                            LOGGER.warn("[SparseBiome] Skipping '{}': missing 'dimension' field.",
                                    file);
                            return;
                        }
                        // put returns the previous value, so a non-null result means an earlier
                        // file already claimed this ID.
                        if (results.put(dimId, cfg) != null) {
                            LOGGER.warn("[SparseBiome] Duplicate dimension ID '{}' from file '{}'; last file wins.",
                                    dimId, file);
                        }
                    });
        } catch (IOException e) {
            // Listing fails before any file is read, so the result is then an empty map.
            LOGGER.error("[SparseBiome] Failed to scan config directory: {}",
                    sparsebiomeDir, e);
        }

        // Read-only, so callers cannot alter the scan result.
        return Collections.unmodifiableMap(results);
    }

    /**
     * Writes a {@link DimensionConfig} back to disk as JSON.
     *
     * @param configDir   root config directory
     * @param dimensionName file stem to write to
     * @param config      config to serialize
     */
    public static void save(Path configDir, String dimensionName, DimensionConfig config) {
        Path file = resolveConfigFile(configDir, dimensionName);
        try {
            // Creates the sparsebiome folder on a fresh install; does nothing when it already
            // exists.
            Files.createDirectories(file.getParent());
            // The default writer options truncate an existing file, so the whole config is
            // replaced rather than merged.
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException e) {
            // Failures are only logged and the caller gets no signal, so appendMissingBiomes still
            // returns true.
            LOGGER.error("[SparseBiome] Failed to save config: {}", file, e);
        }
    }

    /**
     * Ensures a config file exists in {@code configDir} for each of the given names.
     * Existing files are left untouched.
     *
     * @param configDir      root config directory
     * @param dimensionNames file stems to ensure
     */
    public static void ensureDefaults(Path configDir, String... dimensionNames) {
        for (String name : dimensionNames) {
            Path file = resolveConfigFile(configDir, name);
            // Existing files, whether edited or not, are never overwritten.
            if (!Files.exists(file)) {
                ensureExists(file, name);
            }
        }
    }


    // Discovery helpers

    /**
     * Converts a namespaced dimension ID to the file stem to use for it.
     *
     * Only the colon is replaced; everything else is preserved so the filename
     * looks as close to the original registry key as possible.
     *
     * <pre>
     *   "minecraft:overworld"    → "minecraft_overworld"
     *   "minecraft:the_nether"   → "minecraft_the_nether"
     *   "create:create_dim"      → "create_create_dim"
     * </pre>
     *
     * @param dimensionId canonical dimension ID in {@code "namespace:path"} form
     * @return sanitised file stem, without the {@code .json} extension
     */
    public static String dimensionIdToFilename(String dimensionId) {
        // Every colon is replaced, e.g. "a:b:c" → "a_b_c". The mapping is not reversible: "a:b_c"
        // and "a_b:c" both give "a_b_c".
        return dimensionId.replace(':', '_');
    }

    /**
     * Appends any biomes found in {@code discoveredBiomeIds} that are not yet present
     * in the config file for {@code dimensionId} as new {@code "weight": 1.0} entries,
     * then writes the updated file back to disk.
     *
     * <p>File discovery works by scanning all existing config files for one whose
     * {@code "dimension"} field matches {@code dimensionId}. If no such file exists,
     * a new one is created using {@link #dimensionIdToFilename(String)} as the filename,
     * unless a file by that name already exists (it is then left as it is).
     * Existing entries are never modified or removed.</p>
     *
     * @param configDir          root {@code config/} directory
     * @param dimensionId     namespaced dimension ID
     * @param discoveredBiomeIds full set of biome IDs known for this dimension
     * @return {@code true} if new entries were written; {@code false} if the file was
     * already complete (callers can use this to decide whether to reload)
     */
    public static boolean appendMissingBiomes(
            Path configDir,
            String dimensionId,
            Set<String> discoveredBiomeIds) {

        // Find the existing file by matching its content, or create a new one.
        String stem = findExistingFileStem(configDir, dimensionId);
        // null means no readable file declares this dimension; the new file is then named from the
        // ID, e.g. "create:create_dim" → create_create_dim.json.
        boolean isNew = (stem == null);
        if (isNew) stem = dimensionIdToFilename(dimensionId);

        Path file = resolveConfigFile(configDir, stem);
        // A file already at the new name failed to parse or declares another dimension; it is kept
        // rather than written over.
        if (isNew && Files.exists(file)) {
            LOGGER.warn("[SparseBiome] Skipping dimension '{}' \u2014 config file '{}' exists but does not declare it.",
                    dimensionId, file);
            return false;
        }

        DimensionConfig cfg;
        if (isNew) {
            // New configs start empty and stamped at CURRENT_VERSION, so no migration rewrite
            // happens for them.
            cfg = new DimensionConfig(dimensionId, Collections.emptyList());
        } else {
            // Migration may rewrite the file here, before any entries are appended.
            cfg = parseAndMigrate(file, stem, configDir);
            // An empty config here means the file matched during the search but failed to parse
            // now; returning keeps that file from being overwritten.
            if (cfg.getDimensionId() == null || cfg.getDimensionId().isBlank()) {
                LOGGER.warn("[SparseBiome] Skipping dimension '{}' \u2014 config file '{}' has no 'dimension' field.",
                        dimensionId, file);
                return false;
            }
        }

        // Find biomes that are missing from this config
        Set<String> alreadyListed = cfg.getBiomes().stream()
                .map(BiomeEntryConfig::getBiomeId)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());

        // Only IDs absent from the file are added; entries already present, disabled ones
        // included, keep their values.
        List<String> missing = discoveredBiomeIds.stream()
                .filter(id -> !alreadyListed.contains(id))
                .sorted()   // deterministic ordering for stable diffs
                .collect(Collectors.toList());

        // Returns without saving, so a new dimension with no discovered biomes gets no file.
        if (missing.isEmpty()) {
            LOGGER.debug("[SparseBiome] No new biomes for dimension '{}'; config is up to date.",
                    dimensionId);
            return false;
        }

        if (isNew) {
            // For a new file the discovered count equals missing.size(), since the config started
            // empty.
            LOGGER.info("[SparseBiome] Creating config for dimension '{}' with {} discovered biome(s).",
                    dimensionId, discoveredBiomeIds.size());
        } else {
            LOGGER.info("[SparseBiome] Appending {} new biome(s) to config for dimension '{}'.",
                    missing.size(), dimensionId);
        }

        // Append default entries
        for (String biomeId : missing) {
            // Matches the BiomeEntryConfig field defaults, so appended entries change nothing
            // until edited.
            cfg.addBiome(new BiomeEntryConfig(biomeId, 1.0, true));
        }

        // Persist the updated config
        save(configDir, stem, cfg);

        return true;
    }

    // Internal helpers

    private static Path resolveConfigFile(Path configDir, String dimensionName) {
        // e.g. config + "overworld" → config/sparsebiome/overworld.json.
        return configDir
                .resolve(SparseBiomeConstants.CONFIG_DIR)
                .resolve(dimensionName + ".json");
    }

    /**
     * Scans all existing config files and returns the stem of the first file whose
     * {@code "dimension"} field equals {@code dimensionId}, or {@code null} if none found.
     *
     * @param configDir   root config directory
     * @param dimensionId namespaced dimension ID to search for
     * @return file stem (filename without extension) if found, otherwise null
     */
    private static String findExistingFileStem(Path configDir, String dimensionId) {
        Path dir = configDir.resolve(SparseBiomeConstants.CONFIG_DIR);
        // null sends the caller down the create-new-file path.
        if (!Files.isDirectory(dir)) return null;

        try (Stream<Path> files = Files.list(dir)) {
            // The stream is unsorted, so when several files declare the same dimension, the one
            // chosen depends on directory listing order.
            return files
                    .filter(p -> p.getFileName().toString().endsWith(".json"))
                    .filter(p -> dimensionIdMatchesFile(dimensionId, p))
                    .map(p -> stripExtension(p.getFileName().toString()))
                    .findFirst()
                    .orElse(null);
        } catch (IOException e) {
            LOGGER.error("[SparseBiome] Failed to scan config directory for dimension '{}': {}",
                    dimensionId, e.getMessage());
            return null;
        }
    }

    /**
     * Returns {@code true} if the given file's {@code "dimension"} field equals
     * {@code dimensionId}. Returns {@code false} silently on any parse error —
     * a malformed or missing-field file is simply not a match.
     */
    private static boolean dimensionIdMatchesFile(String dimensionId, Path file) {
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            DimensionConfig cfg = GSON.fromJson(r, DimensionConfig.class);
            // Parses without migrating, so this check never rewrites files.
            return cfg != null && dimensionId.equals(cfg.getDimensionId());
        } catch (Exception e) {
            // Any exception, including Gson runtime errors, counts as no match.
            return false; // unreadable or malformed file is not a match
        }
    }

    /**
     * Strips the last extension from a filename.
     *
     * @param filename raw filename, e.g. {@code "my_dimension.json"}
     * @return stem, e.g. {@code "my_dimension"}
     */
    private static String stripExtension(String filename) {
        int dot = filename.lastIndexOf('.');
        // Only the last dot is cut, e.g. "a.b.json" → "a.b"; a name without a dot is returned
        // whole.
        return dot < 0 ? filename : filename.substring(0, dot);
    }

    /** Reads and optionally migrates the config file at {@code file}. */
    private static DimensionConfig parseAndMigrate(Path file, String dimensionName, Path configDir) {
        DimensionConfig cfg;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            cfg = GSON.fromJson(reader, DimensionConfig.class);
        } catch (IOException | JsonParseException e) {
            LOGGER.error("[SparseBiome] Failed to read config '{}': {}",
                    file, e.getMessage());
            // The fallback has no dimension ID, so scan skips it and appendMissingBiomes returns
            // false.
            return new DimensionConfig(); // safe empty fallback — no biomes are excluded
        }

        // Gson returns null rather than throwing for empty input.
        if (cfg == null) {
            // File is blank or "null" literal.
            LOGGER.warn("[SparseBiome] Config file is empty: {}", file);
            return new DimensionConfig();
        }

        // Gson reads a stray comma in "biomes", e.g. [{...},], as a null entry; such entries are
        // dropped, and the file's own version is kept.
        if (cfg.getBiomes().contains(null)) {
            int version = cfg.getConfigVersion();
            cfg = new DimensionConfig(cfg.getDimensionId(), cfg.getBiomes().stream().filter(Objects::nonNull).toList());
            cfg.setConfigVersion(version);
        }

        LOGGER.info("[SparseBiome] Loaded {} biome entries for '{}'.",
                cfg.getBiomes().size(), dimensionName);

        // Migrate if config_version is absent or outdated.
        if (cfg.getConfigVersion() < DimensionConfig.CURRENT_VERSION) {
            // Version 0 also covers files with no config_version field. The rewrite goes to
            // dimensionName, so it must be the file's real stem.
            cfg = migrate(cfg, configDir, dimensionName);
        }

        return cfg;
    }

    /**
     * Upgrades an outdated config in place by stamping the current version and saving to disk.
     *
     * <p>Version history:
     * <ul>
     *   <li>v0 → v1: initial schema — entries may omit {@code "enabled"}; absent
     *       field is treated as {@code true} by the {@link BiomeEntryConfig}
     *       field default, but a migration rewrite ensures the file is
     *       written in the canonical format.</li>
     * </ul>
     *
     * @param cfg         config to migrate (mutated in place)
     * @param configDir   root config directory
     * @param dimensionName label for the dimension being migrated
     * @return the migrated config
     */
    private static DimensionConfig migrate(DimensionConfig cfg, Path configDir, String dimensionName) {
        // Read before the stamp so the log shows the original version.
        int from = cfg.getConfigVersion();
        LOGGER.info("[SparseBiome] Migrating '{}' config from schema v{} to v{}.",
                dimensionName, from, DimensionConfig.CURRENT_VERSION);

        // Stamp before saving; otherwise the written file stays outdated and migrates again on
        // every load.
        cfg.setConfigVersion(DimensionConfig.CURRENT_VERSION);
        // A failed save is only logged, and the in-memory config still reports the current
        // version.
        save(configDir, dimensionName, cfg);
        LOGGER.info("[SparseBiome] Migration complete for '{}'.", dimensionName);
        return cfg;
    }

    /**
     * Copies the bundled default config from the JAR resource folder to
     * {@code targetFile} if that file does not already exist. If there is no
     * bundled default, an empty config file is written instead.
     *
     * <p>Resource path: {@code /sparsebiome/config/<dimensionName>.json}
     *
     * @param targetFile  destination file in the config directory
     * @param dimensionName label used to find the bundled resource
     */
    private static void ensureExists(Path targetFile, String dimensionName) {
        if (Files.exists(targetFile)) return; // don't overwrite user edits

        // Lookup uses the same stem, so a stem without a bundled resource falls through to the
        // empty-file branch.
        String resourcePath = "/sparsebiome/config/" + dimensionName + ".json";
        try (InputStream in = ConfigLoader.class.getResourceAsStream(resourcePath)) {
            if (in == null) {
                LOGGER.warn("[SparseBiome] No bundled default for '{}'; creating an empty config file.",
                        dimensionName);
                Files.createDirectories(targetFile.getParent());
                DimensionConfig empty = new DimensionConfig();
                // Stamped so the fresh file is not migrated on first load; its dimension field
                // stays null, so scan skips it.
                empty.setConfigVersion(DimensionConfig.CURRENT_VERSION);
                try (Writer w = Files.newBufferedWriter(targetFile, StandardCharsets.UTF_8)) {
                    GSON.toJson(empty, w);
                }
                return;
            }

            Files.createDirectories(targetFile.getParent());
            // REPLACE_EXISTING covers a file that appeared between the exists check and the copy.
            Files.copy(in, targetFile, StandardCopyOption.REPLACE_EXISTING);
            LOGGER.info("[SparseBiome] Wrote default config: {}", targetFile);

        } catch (IOException e) {
            // Errors are only logged; load then reads the missing file and falls back to an empty
            // config.
            LOGGER.error("[SparseBiome] Could not create config file '{}': {}",
                    targetFile, e);
        }
    }
}
