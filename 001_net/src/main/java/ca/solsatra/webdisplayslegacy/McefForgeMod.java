/*
 * Client-only Forge mod entry point; it registers LegacyInputHandler on the FML event bus during
 * initialization so its tick handler runs, and the constructor only logs.
 */
package ca.solsatra.webdisplayslegacy;

import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;

@Mod(modid = "mcef", name = "Web Droid For WebDisplays", version = "2.0.2", acceptedMinecraftVersions = "[1.12.2]", clientSideOnly = true)
public final class McefForgeMod {
    public McefForgeMod(){ System.out.println("[Web Droid 1.12.2] Android legacy browser bridge 2.0.2 active"); }
    @Mod.EventHandler public void onInit(FMLInitializationEvent event){ FMLCommonHandler.instance().bus().register(new LegacyInputHandler()); }
}
