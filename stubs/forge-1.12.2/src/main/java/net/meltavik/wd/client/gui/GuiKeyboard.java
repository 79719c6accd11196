/* Stand-in for WebDisplays 1.12.2's keyboard screen (a host, not rebuilt): the screen entity and side it types into. */
package net.meltavik.wd.client.gui;

import net.meltavik.wd.entity.TileEntityScreen;
import net.meltavik.wd.utilities.BlockSide;
import net.minecraft.client.gui.GuiScreen;

public class GuiKeyboard extends GuiScreen {
    private final TileEntityScreen tes; private final BlockSide side;
    public GuiKeyboard(TileEntityScreen tes, BlockSide side) { this.tes = tes; this.side = side; }
}
