/* Stand-in for WebDisplays' Multiblock (a host, not rebuilt): walks back along a face's screen blocks to their corner. */
package net.meltavik.wd.utilities;

import net.meltavik.wd.block.BlockScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;

public class Multiblock {
    /** Stands in for one block of the world while a structure is checked; the stand-in never passes one. */
    public static class BlockOverride {
    }

    public static void findOrigin(LevelAccessor level, Vector3i pos, BlockSide side, BlockOverride override) {
        while (isScreen(level, pos.x - side.right.x, pos.y - side.right.y, pos.z - side.right.z)) {
            pos.x -= side.right.x;
            pos.y -= side.right.y;
            pos.z -= side.right.z;
        }
        while (isScreen(level, pos.x - side.up.x, pos.y - side.up.y, pos.z - side.up.z)) {
            pos.x -= side.up.x;
            pos.y -= side.up.y;
            pos.z -= side.up.z;
        }
    }

    private static boolean isScreen(LevelAccessor level, int x, int y, int z) {
        return level.m_8055_(new BlockPos(x, y, z)).m_60734_() instanceof BlockScreen;
    }
}
