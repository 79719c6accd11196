/* Stand-in for WebDisplays' IPeripheral (a host, not rebuilt): what the linker connects to a screen. */
package net.meltavik.wd.core;

import net.meltavik.wd.utilities.BlockSide;
import net.meltavik.wd.utilities.Vector3i;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public interface IPeripheral {
    boolean connect(Level level, BlockPos pos, BlockState state, Vector3i screenPos, BlockSide side);
}
