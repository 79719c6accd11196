/* Stand-in for Minecraft 1.12.2's client (a host, not rebuilt): the instance and current screen LegacyInputHandler reads by their SRG names. */
package net.minecraft.client;

import net.minecraft.client.gui.GuiScreen;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /** currentScreen */
    public GuiScreen field_71462_r;
    /** getMinecraft() */
    public static Minecraft func_71410_x() { return INSTANCE; }
}
