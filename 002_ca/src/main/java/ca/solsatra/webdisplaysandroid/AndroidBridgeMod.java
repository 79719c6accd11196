/*
 * Registers a Forge mod whose constructor only prints three startup lines to standard output when
 * the loader instantiates it, keeping no state.
 */
package ca.solsatra.webdisplaysandroid;

import net.minecraftforge.fml.common.Mod;

@Mod("webdisplaysandroid")
public final class AndroidBridgeMod {
    public AndroidBridgeMod() {
        System.out.println("[WD Android Bridge] Version 0.1.4-alpha. Forge/NeoForge 1.20.1 MCEF compatibility with guarded GL texture upload enabled.");
        System.out.println("[WD Android Bridge] Supports WebDisplays 2.0.1 and 2.0.2 (Minecraft 1.20.1).");
        System.out.println("[WD Android Bridge] An Android WebView host is required for live websites.");
    }
}
