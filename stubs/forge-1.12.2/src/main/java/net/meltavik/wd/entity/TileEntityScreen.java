/* Stand-in for WebDisplays 1.12.2's screen entity (a host, not rebuilt): one screen a side, each holding its browser. */
package net.meltavik.wd.entity;

import net.meltavik.wd.utilities.BlockSide;

public class TileEntityScreen {
    private final Screen[] screens = new Screen[BlockSide.values().length];
    public Screen getScreen(BlockSide side) { return screens[side.ordinal()]; }
    public Screen addScreen(BlockSide side) { return screens[side.ordinal()] = new Screen(); }
    /** The browser is WebDisplays' IBrowser, kept as Object here as the API lives in the mod. */
    public static class Screen { public Object browser; }
}
