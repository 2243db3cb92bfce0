// Stand-in for Minecraft's dedicated server (not served): three vanilla levels, each with a
// checkerboard of a handful of its dimension's biomes, a biome registry with the dimension tags,
// and the command dispatcher. The console prints what is sent to it.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.CheckerboardColumnBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class MinecraftServer implements CommandSource {

    /**
     * Holds only the sixteen biomes the constructor registers, where Minecraft loads its biome
     * registry from data packs.
     */
    private final Registry<Biome> biomes = new Registry<>(Registries.BIOME);
    private final RegistryAccess registryAccess = new RegistryAccess(biomes);
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Commands commands = new Commands();

    public MinecraftServer() {
        addLevel(Level.OVERWORLD, BiomeTags.IS_OVERWORLD,
                List.of("plains", "forest", "desert", "taiga", "savanna"), "mushroom_fields");
        addLevel(Level.NETHER, BiomeTags.IS_NETHER,
                List.of("nether_wastes", "soul_sand_valley", "crimson_forest", "warped_forest", "basalt_deltas"), null);
        addLevel(Level.END, BiomeTags.IS_END,
                List.of("the_end", "end_highlands", "end_midlands", "small_end_islands", "end_barrens"), null);
    }

    /** The source lays out {@code layout}; the tag holds those and {@code tagOnly}, which no source returns. */
    private void addLevel(ResourceKey<Level> dimension, TagKey<Biome> tag, List<String> layout, String tagOnly) {
        List<Holder<Biome>> holders = new ArrayList<>();
        layout.forEach(path -> holders.add(biomes.register(Identifier.withDefaultNamespace(path), new Biome())));
        List<Holder<Biome>> tagged = new ArrayList<>(holders);
        if (tagOnly != null) {
            tagged.add(biomes.register(Identifier.withDefaultNamespace(tagOnly), new Biome()));
        }
        biomes.bindTag(tag, tagged);
        ChunkGenerator generator = new ChunkGenerator(new CheckerboardColumnBiomeSource(holders));
        levels.put(dimension, new ServerLevel(this, dimension, generator));
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The server console, at permission level 4. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, 4, "Server", this);
    }

    @Override
    public void sendSystemMessage(Component message) {
        // Printed to standard output here, where Minecraft writes it to the server log.
        System.out.println(message.getString());
    }
}
