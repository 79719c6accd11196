/* Stand-in for Minecraft 1.18.2's Level (a host, not rebuilt): a map of placed blocks and their entities. */
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Level implements LevelAccessor {
    private static final BlockState AIR = new BlockState(new Block());
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> entities = new HashMap<>();

    /** Places a block, with its entity or null. */
    public void place(BlockPos pos, BlockState state, BlockEntity entity) {
        states.put(pos, state);
        if (entity == null) {
            entities.remove(pos);
        } else {
            entities.put(pos, entity);
        }
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return entities.get(pos);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return states.getOrDefault(pos, AIR);
    }
}
