/* Stand-in for WebDisplays' screen block (a host, not rebuilt). */
package net.meltavik.wd.block;

import net.minecraft.world.level.block.Block;

public class BlockScreen extends Block {
}
