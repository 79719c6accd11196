/* Stand-in for WebDisplays' right keyboard half (a host, not rebuilt): links through the keyboard entity at its own position, as it does unmended. */
package net.meltavik.wd.block;

import net.meltavik.wd.core.IPeripheral;
import net.meltavik.wd.entity.TileEntityKeyboard;
import net.meltavik.wd.utilities.BlockSide;
import net.meltavik.wd.utilities.Vector3i;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class BlockKeyboardRight extends Block implements IPeripheral {
    public static final DirectionProperty facing = new DirectionProperty();

    @Override
    public boolean connect(Level level, BlockPos pos, BlockState state, Vector3i screenPos, BlockSide side) {
        return level.m_7702_(pos) instanceof TileEntityKeyboard keyboard && keyboard.connect(level, pos, state, screenPos, side);
    }
}
