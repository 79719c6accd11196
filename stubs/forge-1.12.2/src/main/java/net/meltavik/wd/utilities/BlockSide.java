/* Stand-in for WebDisplays 1.12.2's BlockSide (a host, not rebuilt). */
package net.meltavik.wd.utilities;

public enum BlockSide { BOTTOM, TOP, NORTH, SOUTH, WEST, EAST }
