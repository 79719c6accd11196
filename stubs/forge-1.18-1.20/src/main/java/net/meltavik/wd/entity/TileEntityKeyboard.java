/* Stand-in for WebDisplays' keyboard entity (a host, not rebuilt): links to a screen when that face of it has one. */
package net.meltavik.wd.entity;

import net.meltavik.wd.core.IPeripheral;
import net.meltavik.wd.utilities.BlockSide;
import net.meltavik.wd.utilities.Vector3i;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class TileEntityKeyboard extends BlockEntity implements IPeripheral {
    public BlockPos linkedScreen;

    @Override
    public boolean connect(Level level, BlockPos pos, BlockState state, Vector3i screenPos, BlockSide side) {
        if (!(level.m_7702_(screenPos.toBlock()) instanceof TileEntityScreen screen) || screen.getScreen(side) == null) {
            return false;
        }
        linkedScreen = screenPos.toBlock();
        return true;
    }
}
