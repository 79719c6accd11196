/*
 * Registers a Forge mod under the mcef id whose constructor only logs one line.
 */
package ca.solsatra.webdisplaysandroid;

import net.minecraftforge.fml.common.Mod;

@Mod("mcef")
public final class McefModEntry {
    public McefModEntry() {
        System.out.println("[WD Android Bridge] Substitute MCEF mod ID registered for WebDisplays dependency.");
    }
}
