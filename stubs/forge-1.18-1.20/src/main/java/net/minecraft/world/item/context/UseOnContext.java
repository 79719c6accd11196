/* Stand-in for Minecraft 1.18.2's UseOnContext (a host, not rebuilt): the click the linker mixin reads, by obfuscated names. */
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public class UseOnContext {
    private final Level level;
    private final BlockPos pos;
    private final Direction face;

    public UseOnContext(Level level, BlockPos pos, Direction face) {
        this.level = level;
        this.pos = pos;
        this.face = face;
    }

    /** getClickedFace() */
    public Direction m_8125_() {
        return face;
    }

    /** getLevel() */
    public Level m_43725_() {
        return level;
    }

    /** getClickedPos() */
    public BlockPos m_8083_() {
        return pos;
    }
}
