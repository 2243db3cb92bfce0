/*
 * Boots the real mod in the host's test server, in a fresh temporary game folder for each test,
 * and checks one job per test. Helpers write the overworld JSON and the common TOML under config,
 * then results are read back from the overworld's biome source, the messages of commands run at a
 * chosen permission level, the public API and the files on disk. Files written after boot are not
 * picked up until a command reads them, so the order of writes, boots and commands in each test
 * matters.
 */
package com.gallevel.sparsebiome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gallevel.sparsebiome.api.SparseBiomeAPI;
import com.gallevel.sparsebiome.config.ConfigLoader;
import com.gallevel.sparsebiome.neoforge.SparseBiome;
import com.gallevel.sparsebiome.neoforge.worldgen.SparseBiomeBiomeSource;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.CheckerboardColumnBiomeSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job of ../shared/JOBS.md, each through the host's boot of the real mod. */
class SparseBiomeJobsTest {

    static final String PLAINS_OFF = "{\"id\": \"minecraft:plains\", \"enabled\": false}";
    /**
     * Each entry is a JSON fragment joined into the biomes array; ALL_OVERWORLD_OFF disables all
     * six biomes that level-load discovery lists for the overworld.
     */
    static final String[] ALL_OVERWORLD_OFF = Stream.of("plains", "forest", "desert", "taiga", "savanna", "mushroom_fields")
            .map(path -> "{\"id\": \"minecraft:" + path + "\", \"enabled\": false}").toArray(String[]::new);

    /**
     * Each test gets its own empty folder, so every first boot writes defaults afresh, while boots
     * within one test share files.
     */
    @TempDir
    Path game;

    MinecraftServer boot() throws Exception {
        return Main.boot(game, SparseBiome.class);
    }

    void write(String relative, String content) throws Exception {
        Path file = game.resolve("config").resolve(relative);
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    /**
     * Wraps the entries as a version-1 overworld file; no entries give an empty array.
     */
    void overworld(String... entries) throws Exception {
        write("sparsebiome/overworld.json", "{\"config_version\": 1, \"dimension\": \"minecraft:overworld\", "
                + "\"biomes\": [" + String.join(",", entries) + "]}");
    }

    /**
     * Overwrites the whole TOML with one [general] line, so a later call drops keys set by an
     * earlier one.
     */
    void settings(String general) throws Exception {
        write("sparsebiome-common.toml", "[general]\n" + general + "\n");
    }

    static BiomeSource source(MinecraftServer server) {
        return server.getLevel(Level.OVERWORLD).getChunkSource().getGenerator().getBiomeSource();
    }

    /** The overworld's biome ids over a grid of 10 x 10 cells. */
    static List<String> biomes(MinecraftServer server) {
        // Samples 6400 quart positions at y 64 with x and z each from 0 to 79; i = 161 gives x 2,
        // z 1.
        BiomeSource source = source(server);
        return IntStream.range(0, 6400).mapToObj(i -> source.getNoiseBiome(i / 80, 64, i % 80, null)
                .unwrapKey().orElseThrow().identifier().toString()).collect(Collectors.toList());
    }

    /**
     * The test world's checkerboard spreads its five biomes evenly, so an untouched biome counts
     * 1280, one fifth of 6400, the baseline used below.
     */
    static long count(MinecraftServer server, String biome) {
        return biomes(server).stream().filter(biome::equals).count();
    }

    /**
     * Messages sent to the source are gathered in order; level 2 is enough for the mod's command,
     * level 1 is not.
     */
    static List<String> run(MinecraftServer server, int permission, String command) {
        List<String> out = new ArrayList<>();
        CommandSourceStack source = new CommandSourceStack(m -> out.add(m.getString()), permission, "Tester", server);
        server.getCommands().performPrefixedCommand(source, command);
        return out;
    }

    /**
     * Boot alone must point the adapter at config, write the TOML with its three defaults,
     * register the codec under sparsebiome:sparse_biome and answer the reload command.
     */
    @Test
    void modLoadRegistersAdapterConfigCodecAndHandlers() throws Exception {
        MinecraftServer server = boot();
        assertEquals(game.resolve("config").toAbsolutePath(), SparseBiomeAPI.getLoaderAdapter().getConfigDirectory());
        String toml = Files.readString(game.resolve("config/sparsebiome-common.toml"));
        assertTrue(toml.contains("enabled = true") && toml.contains("strict_exclusion = true")
                && toml.contains("weight_seed = 0"), toml);
        assertSame(SparseBiomeBiomeSource.CODEC,
                BuiltInRegistries.BIOME_SOURCE.getValue(Identifier.fromNamespaceAndPath("sparsebiome", "sparse_biome")));
        assertTrue(run(server, 2, "sparsebiome reload").get(0).startsWith("[SparseBiome] Configs reloaded."));
    }

    /**
     * Files register by their dimension field, not their name, so mine.json serves mymod:mine;
     * missing overworld and end files get bundled defaults.
     */
    @Test
    void startupWritesDefaultsAndRegistersEveryFileByItsDimension() throws Exception {
        write("sparsebiome/nether.json", "{\"dimension\": \"minecraft:the_nether\", \"config_version\": 1, "
                + "\"biomes\": [{\"id\": \"minecraft:basalt_deltas\", \"weight\": 0.4}]}");
        write("sparsebiome/mine.json", "{\"config_version\": 1, \"dimension\": \"mymod:mine\", "
                + "\"biomes\": [{\"id\": \"mymod:caves\", \"weight\": 0.5}]}");
        boot();
        assertTrue(Files.exists(game.resolve("config/sparsebiome/overworld.json")));
        assertTrue(Files.readString(game.resolve("config/sparsebiome/the_end.json")).contains("minecraft:the_end"));
        assertEquals(0.4, SparseBiomeAPI.getBiomeWeight("minecraft:the_nether", "minecraft:basalt_deltas"));
        assertEquals(0.5, SparseBiomeAPI.getBiomeWeight("mymod:mine", "mymod:caves"));
    }

    /**
     * With the mod off, the overworld stays a bare checkerboard with all 1280 plains cells and no
     * defaults are written. The count taken while on is asserted only at the end, after the second
     * reload has removed the wrapper and emptied the registered dimensions.
     */
    @Test
    void switchedOffTheModLeavesLevelsAndFilesAsTheyAreAndReloadRemovesItsWrapper() throws Exception {
        overworld(PLAINS_OFF);
        settings("enabled = false");
        MinecraftServer server = boot();
        assertInstanceOf(CheckerboardColumnBiomeSource.class, source(server));
        assertEquals(1280, count(server, "minecraft:plains"));
        try (var files = Files.list(game.resolve("config/sparsebiome"))) {
            assertEquals(List.of("overworld.json"), files.map(f -> f.getFileName().toString()).toList());
        }
        settings("enabled = true");
        run(server, 4, "sparsebiome reload");
        long plainsWhenOn = count(server, "minecraft:plains");
        settings("enabled = false");
        run(server, 4, "sparsebiome reload");
        assertFalse(SparseBiomeAPI.registeredDimensions().iterator().hasNext());
        assertInstanceOf(CheckerboardColumnBiomeSource.class, source(server));
        assertEquals(0, plainsWhenOn);
        assertEquals(1280, count(server, "minecraft:plains"));
    }

    /**
     * Level-load discovery keeps the listed plains entry and its 0.7 weight, appends the five
     * missing biomes to make six, and the loaded config holds them too.
     */
    @Test
    void levelLoadDiscoversSourceAndTagBiomes() throws Exception {
        // The empty entry leaves a stray comma after the last one.
        overworld("{\"id\": \"minecraft:plains\", \"weight\": 0.7}", "");
        boot();
        String file = Files.readString(game.resolve("config/sparsebiome/overworld.json"));
        JsonObject json = JsonParser.parseString(file).getAsJsonObject();
        assertEquals(6, json.getAsJsonArray("biomes").size(), file);
        assertTrue(file.contains("minecraft:mushroom_fields") && file.contains("0.7"), file);
        assertTrue(SparseBiomeAPI.getConfig("minecraft:overworld").getEntry("minecraft:taiga") != null);
    }

    /**
     * The reload after boot wraps the checkerboard again rather than the earlier wrapper; the
     * nether's defaults hold no override, so it stays unwrapped.
     */
    @Test
    void levelLoadWrapsOnlyOverriddenDimensionsWithoutNesting() throws Exception {
        overworld(PLAINS_OFF);
        MinecraftServer server = boot();
        run(server, 4, "sparsebiome reload");
        SparseBiomeBiomeSource wrapper = assertInstanceOf(SparseBiomeBiomeSource.class, source(server));
        assertInstanceOf(CheckerboardColumnBiomeSource.class, wrapper.getWrapped());
        assertInstanceOf(CheckerboardColumnBiomeSource.class,
                server.getLevel(Level.NETHER).getChunkSource().getGenerator().getBiomeSource());
    }

    /**
     * Strict exclusion is on by default, so plains leaves both the sampled grid and
     * possibleBiomes, four of five remaining.
     */
    @Test
    void excludedBiomeNeverGenerates() throws Exception {
        overworld(PLAINS_OFF);
        MinecraftServer server = boot();
        assertEquals(0, count(server, "minecraft:plains"));
        assertFalse(source(server).possibleBiomes().toString().contains("minecraft:plains"));
        assertEquals(4, source(server).possibleBiomes().size());
    }

    /**
     * Weight 0.25 expects about 320 of 1280 plains cells, accepted between 192 and 448; a second
     * boot on the same files must give the identical grid.
     */
    @Test
    void thinningKeepsAboutTheWeightAndRepeats() throws Exception {
        overworld("{\"id\": \"minecraft:plains\", \"weight\": 0.25}");
        List<String> first = biomes(boot());
        long plains = first.stream().filter("minecraft:plains"::equals).count();
        assertTrue(plains > 1280 * 0.15 && plains < 1280 * 0.35, "plains kept: " + plains);
        assertEquals(first, biomes(boot()));
    }

    /**
     * Turning strict_exclusion off lets disabled plains keep all its cells and its place among
     * five possible biomes.
     */
    @Test
    void withoutStrictExclusionExcludedBiomesGenerate() throws Exception {
        overworld(PLAINS_OFF);
        settings("strict_exclusion = false");
        MinecraftServer server = boot();
        assertEquals(1280, count(server, "minecraft:plains"));
        assertEquals(5, source(server).possibleBiomes().size());
    }

    /**
     * The edited file takes effect on reload, whose reply names all three dimensions; the second
     * reload, typed with a slash, adds a warning line once every overworld biome is off.
     */
    @Test
    void reloadAppliesEditedConfigsAndWarnsAboutVoidDimensions() throws Exception {
        MinecraftServer server = boot();
        overworld(PLAINS_OFF, "{\"id\": \"minecraft:desert\"}");
        assertEquals(List.of("[SparseBiome] Configs reloaded. Dimensions updated: "
                + "minecraft:overworld, minecraft:the_nether, minecraft:the_end"), run(server, 2, "sparsebiome reload"));
        assertEquals(0, count(server, "minecraft:plains"));
        overworld(ALL_OVERWORLD_OFF);
        List<String> out = run(server, 2, "/sparsebiome reload");
        assertEquals(2, out.size(), out.toString());
        assertTrue(out.get(1).startsWith("[SparseBiome] WARNING: All biomes are disabled in: minecraft:overworld."), out.get(1));
    }

    /**
     * Discover appends the biomes the cut-down file lacks and asks for a reload; once all are
     * listed it reports nothing to add but still warns about the fully disabled overworld.
     */
    @Test
    void discoverAppendsUnlistedBiomesAndWarnsAboutVoidDimensions() throws Exception {
        MinecraftServer server = boot();
        overworld(ALL_OVERWORLD_OFF[0]);
        List<String> out = run(server, 2, "sparsebiome discover");
        assertEquals("[SparseBiome] Discovery complete. Config(s) updated for: minecraft:overworld. "
                + "Run /sparsebiome reload to apply.", out.get(0));
        assertEquals(1.0, SparseBiomeAPI.getBiomeWeight("minecraft:overworld", "minecraft:taiga"));
        assertTrue(SparseBiomeAPI.getConfig("minecraft:overworld").getEntry("minecraft:taiga") != null);
        overworld(ALL_OVERWORLD_OFF);
        run(server, 2, "sparsebiome reload");
        out = run(server, 2, "sparsebiome discover");
        assertEquals("[SparseBiome] Discovery complete. All biomes are already listed in the config files.", out.get(0));
        assertTrue(out.get(1).startsWith("[SparseBiome] WARNING: All biomes are disabled in: minecraft:overworld."), out.get(1));
    }

    /**
     * Level 1 sees neither the command nor its child, so the empty file written after boot is
     * never loaded and plains stays excluded.
     */
    @Test
    void sourcesBelowLevelTwoCannotUseTheCommand() throws Exception {
        overworld(PLAINS_OFF);
        MinecraftServer server = boot();
        overworld();
        assertEquals(List.of("Unknown or incomplete command: sparsebiome reload"), run(server, 1, "sparsebiome reload"));
        assertEquals(List.of("Unknown or incomplete command: sparsebiome"), run(server, 1, "sparsebiome"));
        assertEquals(0, count(server, "minecraft:plains"));
    }

    /**
     * Three dimensions come from the bundled defaults and anything without an entry weighs 1.0.
     * ConfigLoader also works without a server: loading a deleted overworld.json still yields its
     * dimension, and a copy saved under the mymod_deep stem keeps the end's dimension, since load
     * reads it from the content.
     */
    @Test
    void publicCallsAnswerFromTheLoadedConfigs() throws Exception {
        overworld(PLAINS_OFF, "{\"id\": \"minecraft:desert\", \"weight\": 0.3}");
        boot();
        assertTrue(SparseBiomeAPI.isBiomeExcluded("minecraft:overworld", "minecraft:plains"));
        assertEquals(0.3, SparseBiomeAPI.getBiomeWeight("minecraft:overworld", "minecraft:desert"));
        assertEquals(1.0, SparseBiomeAPI.getBiomeWeight("minecraft:other", "minecraft:desert"));
        List<String> dims = new ArrayList<>();
        SparseBiomeAPI.registeredDimensions().forEach(dims::add);
        assertEquals(3, dims.size());
        Path configDir = game.resolve("config");
        Files.delete(configDir.resolve("sparsebiome/overworld.json"));
        assertEquals("minecraft:overworld", ConfigLoader.load(configDir, "overworld").getDimensionId());
        ConfigLoader.save(configDir, ConfigLoader.dimensionIdToFilename("mymod:deep"),
                ConfigLoader.load(configDir, "the_end"));
        assertEquals("minecraft:the_end", ConfigLoader.load(configDir, "mymod_deep").getDimensionId());
    }

    /**
     * The codec nests the wrapped checkerboard under wrapped. The decoded wrapper matches the bare
     * checkerboard at every third x, plains included, so exclusions are not saved.
     */
    @Test
    void codecWritesTheWrappedSourceAndReadsBackAWrapperThatChangesNothing() throws Exception {
        overworld(PLAINS_OFF);
        MinecraftServer server = boot();
        JsonObject json = BiomeSource.CODEC.encode(source(server)).getAsJsonObject();
        assertEquals("sparsebiome:sparse_biome", json.get("type").getAsString());
        assertEquals("minecraft:checkerboard", json.getAsJsonObject("wrapped").get("type").getAsString());
        BiomeSource decoded = BiomeSource.CODEC.decode(JsonParser.parseString(json.toString()));
        assertInstanceOf(SparseBiomeBiomeSource.class, decoded);
        for (int x = 0; x < 80; x += 3) {
            assertEquals(((SparseBiomeBiomeSource) source(server)).getWrapped().getNoiseBiome(x, 0, 5, null),
                    decoded.getNoiseBiome(x, 0, 5, null));
        }
    }
}
