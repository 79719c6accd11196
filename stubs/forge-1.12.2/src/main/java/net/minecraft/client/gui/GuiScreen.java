/* Stand-in for Minecraft 1.12.2's GuiScreen (a host, not rebuilt). */
package net.minecraft.client.gui;

public class GuiScreen {}
