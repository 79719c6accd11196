/* Stand-in for WebDisplays' screen entity (a host, not rebuilt): at a screen's origin, one screen a face with its size. */
package net.meltavik.wd.entity;

import java.util.function.Consumer;

import net.meltavik.wd.utilities.BlockSide;
import net.meltavik.wd.utilities.Vector2i;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public class TileEntityScreen extends BlockEntity {
    private final BlockPos origin;
    private final Screen[] screens = new Screen[BlockSide.values().length];

    public TileEntityScreen(BlockPos origin) {
        this.origin = origin;
    }

    public Screen addScreen(BlockSide side, int width, int height) {
        Screen screen = new Screen();
        screen.size = new Vector2i(width, height);
        return screens[side.ordinal()] = screen;
    }

    public Screen getScreen(BlockSide side) {
        return screens[side.ordinal()];
    }

    public void forEachScreenBlocks(BlockSide side, Consumer<BlockPos> action) {
        Screen screen = getScreen(side);
        if (screen == null) {
            return;
        }
        for (int h = 0; h < screen.size.x; h++) {
            for (int v = 0; v < screen.size.y; v++) {
                action.accept(new BlockPos(origin.m_123341_() + h * side.right.x + v * side.up.x,
                        origin.m_123342_() + h * side.right.y + v * side.up.y,
                        origin.m_123343_() + h * side.right.z + v * side.up.z));
            }
        }
    }

    public static class Screen {
        public Vector2i size;
    }
}
