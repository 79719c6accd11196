/* Stand-in for WebDisplays' BlockSide (a host, not rebuilt): the faces in Direction's order, with the axes a screen grows along. */
package net.meltavik.wd.utilities;

public enum BlockSide {
    BOTTOM(new Vector3i(1, 0, 0), new Vector3i(0, 0, 1)),
    TOP(new Vector3i(1, 0, 0), new Vector3i(0, 0, -1)),
    NORTH(new Vector3i(-1, 0, 0), new Vector3i(0, 1, 0)),
    SOUTH(new Vector3i(1, 0, 0), new Vector3i(0, 1, 0)),
    WEST(new Vector3i(0, 0, 1), new Vector3i(0, 1, 0)),
    EAST(new Vector3i(0, 0, -1), new Vector3i(0, 1, 0));

    public final Vector3i right;
    public final Vector3i up;

    BlockSide(Vector3i right, Vector3i up) {
        this.right = right;
        this.up = up;
    }

    public BlockSide reverse() {
        return values()[ordinal() ^ 1];
    }
}
