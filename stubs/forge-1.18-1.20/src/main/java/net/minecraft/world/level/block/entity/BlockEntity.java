/* Stand-in for Minecraft's BlockEntity (a host, not rebuilt). */
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
