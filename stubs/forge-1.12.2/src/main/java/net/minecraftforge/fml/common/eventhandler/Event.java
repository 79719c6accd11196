/* Stand-in for Forge 1.12.2's Event base class (a host, not rebuilt). */
package net.minecraftforge.fml.common.eventhandler;

public class Event {}
