/* Stand-in for WebDisplays' left keyboard half (a host, not rebuilt): it holds the keyboard entity. */
package net.meltavik.wd.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class BlockKeyboardLeft extends Block {
    public static final DirectionProperty facing = new DirectionProperty();
}
