/*
 * Checks the file side of the config loader against a temporary config folder, writing JSON under
 * its sparsebiome subfolder and calling the static loader methods directly. The tests cover
 * default copying, version migration, the directory scan and discovery's append, judged by the
 * files left on disk and the configs returned.
 */
package com.gallevel.sparsebiome.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigLoaderTest {

    @TempDir
    Path configDir;

    Path file(String name) {
        return configDir.resolve("sparsebiome").resolve(name);
    }

    void write(String name, String content) throws Exception {
        Files.createDirectories(file(name).getParent());
        Files.writeString(file(name), content);
    }

    /**
     * ensureDefaults leaves an existing file byte for byte, even with trailing text after the
     * JSON, and copies the bundled nether default exactly.
     */
    @Test
    void bundledDefaultsAreCopiedButNeverOverAnEditedFile() throws Exception {
        String edited = "{\"config_version\": 1, \"dimension\": \"minecraft:overworld\", \"biomes\": []}\n// mine";
        write("overworld.json", edited);
        ConfigLoader.ensureDefaults(configDir, "overworld", "nether");
        assertEquals(edited, Files.readString(file("overworld.json")));
        try (InputStream bundled = ConfigLoader.class.getResourceAsStream("/sparsebiome/config/nether.json")) {
            assertEquals(new String(bundled.readAllBytes(), StandardCharsets.UTF_8), Files.readString(file("nether.json")));
        }
        // A stem without a bundled default gets an empty file that no scan registers.
        assertNull(ConfigLoader.load(configDir, "mystery").getDimensionId());
        assertTrue(Files.exists(file("mystery.json")));
    }

    /**
     * A file missing config_version is loaded at the current version and written back with the
     * version and an enabled flag on each entry, keeping its weight of 0.5.
     */
    @Test
    void fileWithoutVersionIsMigratedAndRewritten() throws Exception {
        write("old.json", "{\"dimension\": \"minecraft:overworld\", \"biomes\": [{\"id\": \"minecraft:plains\", \"weight\": 0.5}]}");
        DimensionConfig cfg = ConfigLoader.load(configDir, "old");
        assertEquals(DimensionConfig.CURRENT_VERSION, cfg.getConfigVersion());
        String rewritten = Files.readString(file("old.json"));
        assertTrue(rewritten.contains("\"config_version\": 1") && rewritten.contains("\"enabled\": true"), rewritten);
        assertEquals(0.5, cfg.getBiomeWeight("minecraft:plains"));
    }

    /**
     * Only .json files count, a file that fails to parse or names no dimension is skipped, and
     * when two files name the same dimension the one read later, here b.json with 0.3, is kept.
     */
    @Test
    void scanSkipsBrokenAndDimensionlessFilesAndTheLastFileWins() throws Exception {
        write("a.json", "{\"config_version\": 1, \"dimension\": \"mod:dim\", \"biomes\": [{\"id\": \"mod:b\", \"weight\": 0.2}]}");
        write("b.json", "{\"config_version\": 1, \"dimension\": \"mod:dim\", \"biomes\": [{\"id\": \"mod:b\", \"weight\": 0.3}]}");
        write("broken.json", "{\"dimension\": ");
        write("nodim.json", "{\"config_version\": 1, \"biomes\": []}");
        write("notes.txt", "{\"config_version\": 1, \"dimension\": \"mod:txt\", \"biomes\": []}");
        Map<String, DimensionConfig> scanned = ConfigLoader.scan(configDir);
        assertEquals(Set.of("mod:dim"), scanned.keySet());
        assertEquals(0.3, scanned.get("mod:dim").getBiomeWeight("mod:b"));
    }

    /**
     * appendMissingBiomes returns true only when it writes: it adds mod:b to mine.json, found by
     * its dimension field, keeping mod:a at 0.2, then finds nothing new. For an unknown dimension
     * it writes nothing for an empty set, and otherwise creates a file named from the id with the
     * colon turned into an underscore.
     */
    @Test
    void discoveryAppendsToTheMatchingFileOrCreatesOneForAModdedDimension() throws Exception {
        write("mine.json", "{\"config_version\": 1, \"dimension\": \"mod:mine\", \"biomes\": [{\"id\": \"mod:a\", \"weight\": 0.2}]}");
        assertTrue(ConfigLoader.appendMissingBiomes(configDir, "mod:mine", Set.of("mod:a", "mod:b")));
        DimensionConfig mine = ConfigLoader.load(configDir, "mine");
        assertEquals(0.2, mine.getBiomeWeight("mod:a"));
        assertEquals(2, mine.getBiomes().size());
        assertFalse(ConfigLoader.appendMissingBiomes(configDir, "mod:mine", Set.of("mod:a", "mod:b")));

        assertFalse(ConfigLoader.appendMissingBiomes(configDir, "create:create_dim", Set.of()));
        assertFalse(Files.exists(file("create_create_dim.json")));
        assertTrue(ConfigLoader.appendMissingBiomes(configDir, "create:create_dim", Set.of("create:x")));
        assertEquals("create:create_dim", ConfigLoader.load(configDir, "create_create_dim").getDimensionId());

        // Once that file no longer parses, discovery keeps it instead of writing a fresh one over it.
        String mistyped = "{\"dimension\": \"create:create_dim\", \"biomes\": [{\"id\": \"create:x\", \"weight\": 0.2}";
        write("create_create_dim.json", mistyped);
        assertFalse(ConfigLoader.appendMissingBiomes(configDir, "create:create_dim", Set.of("create:x", "create:y")));
        assertEquals(mistyped, Files.readString(file("create_create_dim.json")));
    }
}
