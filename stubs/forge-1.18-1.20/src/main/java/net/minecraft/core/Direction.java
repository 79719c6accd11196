/* Stand-in for Minecraft's Direction (a host, not rebuilt), in the game's order. */
package net.minecraft.core;

public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST
}
