/* Stand-in for WebDisplays' Vector3i (a host, not rebuilt). */
package net.meltavik.wd.utilities;

import net.minecraft.core.BlockPos;

public class Vector3i {
    public int x;
    public int y;
    public int z;

    public Vector3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3i(BlockPos pos) {
        this(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    public BlockPos toBlock() {
        return new BlockPos(x, y, z);
    }
}
