/* Stand-in for WebDisplays' Vector2i (a host, not rebuilt): a screen's size in blocks. */
package net.meltavik.wd.utilities;

public class Vector2i {
    public int x;
    public int y;

    public Vector2i(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
