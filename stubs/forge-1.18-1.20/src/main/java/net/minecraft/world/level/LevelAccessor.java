/* Stand-in for Minecraft 1.18.2's LevelAccessor (a host, not rebuilt): the lookups the mixins call, by their obfuscated names. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor {
    /** getBlockEntity(pos): null where there is none. */
    BlockEntity m_7702_(BlockPos pos);

    /** getBlockState(pos): air where nothing was placed. */
    BlockState m_8055_(BlockPos pos);
}
