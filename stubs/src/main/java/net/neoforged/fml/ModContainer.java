// Stand-in for the NeoForge loader (not served): the loader's record of one mod.
package net.neoforged.fml;

import java.util.Locale;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {

    private final String modId;

    public ModContainer(String modId) {
        this.modId = modId;
    }

    /** Binds the spec to config/&lt;modid&gt;-&lt;type&gt;.toml. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        spec.setConfigFile(FMLPaths.CONFIGDIR.get()
                .resolve(modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml"));
    }
}
