/* Stand-in for Minecraft's Block (a host, not rebuilt). */
package net.minecraft.world.level.block;

public class Block {
}
