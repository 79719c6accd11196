/* Stand-in for Forge 1.12.2's FMLInitializationEvent (a host, not rebuilt). */
package net.minecraftforge.fml.common.event;

public class FMLInitializationEvent {}
