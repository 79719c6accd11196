/*
 * Adjusts two steps of ItemLinker.m_6225_ when the linker is used on a screen block: which face
 * counts as clicked, and where the multiblock origin is found. The face redirect keeps the clicked
 * face when a screen on that face covers the block; otherwise it switches to the opposite face if
 * a screen there covers it. The origin redirect runs the normal Multiblock.findOrigin, which moves
 * the Vector3i in place. If no screen exists on that face at the result, it scans a square area
 * from the clicked block for a screen entity whose size reaches it, and writes that origin back
 * into the same Vector3i.
 */
package ca.solsatra.webdisplayslegacy.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.meltavik.wd.block.BlockScreen;
import net.meltavik.wd.entity.TileEntityScreen;
import net.meltavik.wd.utilities.BlockSide;
import net.meltavik.wd.utilities.Multiblock;
import net.meltavik.wd.utilities.Vector3i;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "net.meltavik.wd.item.ItemLinker", remap = false)
public abstract class WebDroidLinkerMixin {
    /**
     * Side length of the search square; 32 by 32 means up to 1024 block-entity lookups for one
     * failed click.
     */
    private static final int SEARCH_SPAN = 32;

    // If the clicked face has no powered screen but the opposite face does, use the opposite face instead.
    @Redirect(
            method = "m_6225_",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/context/UseOnContext;m_8125_()Lnet/minecraft/core/Direction;", remap = false),
            require = 1,
            remap = false
    )
    private Direction webDroid$useActualPoweredFace(UseOnContext context) {
        Direction clickedFace = context.m_8125_();
        // The face ordinal is reused as a BlockSide index below, so a null face or an ordinal
        // beyond BlockSide's range is passed through unchanged.
        if (clickedFace == null || clickedFace.ordinal() >= BlockSide.values().length) {
            return clickedFace;
        }

        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        if (level == null || pos == null || !(level.m_8055_(pos).m_60734_() instanceof BlockScreen)) {
            return clickedFace;
        }

        // This mapping, and the reverse one from BlockSide back to Direction, relies on both enums
        // listing sides in the same order.
        BlockSide clickedSide = BlockSide.values()[clickedFace.ordinal()];
        if (webDroid$isBlockOnPoweredScreen(level, pos, clickedSide)) {
            return clickedFace;
        }

        // The opposite face is returned only when its screen covers this block; if neither face
        // qualifies, the clicked face stands.
        BlockSide oppositeSide = clickedSide.reverse();
        if (webDroid$isBlockOnPoweredScreen(level, pos, oppositeSide)) {
            Direction corrected = Direction.values()[oppositeSide.ordinal()];
            System.out.println("[Web Droid 1.18.2] Linker corrected screen face " + clickedFace + " -> " + corrected + " at " + pos + " (powered opposite-face screen covers clicked block)");
            return corrected;
        }

        return clickedFace;
    }

    /**
     * Tests whether pos is one of the blocks of the screen on the given side. findOrigin is called
     * with no override and moves origin from pos to the multiblock origin before the entity is
     * read there.
     */
    private static boolean webDroid$isBlockOnPoweredScreen(LevelAccessor level, BlockPos pos, BlockSide side) {
        Vector3i origin = new Vector3i(pos);
        Multiblock.findOrigin(level, origin, side, null);

        BlockEntity entity = level.m_7702_(origin.toBlock());
        if (!(entity instanceof TileEntityScreen)) {
            return false;
        }

        TileEntityScreen tes = (TileEntityScreen) entity;
        TileEntityScreen.Screen screen = tes.getScreen(side);
        // Sizes must lie in 1..64 on both axes before the screen's blocks are walked; any other
        // size counts as no powered screen.
        if (screen == null || screen.size == null || screen.size.x <= 0 || screen.size.y <= 0 || screen.size.x > 64 || screen.size.y > 64) {
            return false;
        }

        // A one-element array lets the lambda set the flag, since captured locals must be
        // effectively final. The walk does not stop at the first hit.
        boolean[] hit = new boolean[]{ false };
        tes.forEachScreenBlocks(side, blockPos -> {
            if (pos.equals(blockPos)) {
                hit[0] = true;
            }
        });
        return hit[0];
    }

    // When the normal origin lookup finds no screen, scan back along the face for a screen origin whose size covers the clicked block.
    @Redirect(
            method = "m_6225_",
            at = @At(value = "INVOKE", target = "Lnet/meltavik/wd/utilities/Multiblock;findOrigin(Lnet/minecraft/world/level/LevelAccessor;Lnet/meltavik/wd/utilities/Vector3i;Lnet/meltavik/wd/utilities/BlockSide;Lnet/meltavik/wd/utilities/Multiblock$BlockOverride;)V", remap = false),
            require = 1,
            remap = false
    )
    private void webDroid$resolvePoweredOrigin(LevelAccessor level, Vector3i pos, BlockSide side, Multiblock.BlockOverride overrideBlock) {
        // The clicked coordinates are saved first because findOrigin overwrites pos in place.
        int clickedX = pos.x;
        int clickedY = pos.y;
        int clickedZ = pos.z;
        Multiblock.findOrigin(level, pos, side, overrideBlock);

        BlockEntity initialEntity = level.m_7702_(pos.toBlock());
        // A screen on this side at the found origin means the normal lookup worked, so pos is left
        // exactly as findOrigin set it.
        if (initialEntity instanceof TileEntityScreen && ((TileEntityScreen) initialEntity).getScreen(side) != null) {
            return;
        }

        int failedX = pos.x;
        int failedY = pos.y;
        int failedZ = pos.z;

        // Recovery is limited to clicks on a screen block; otherwise pos keeps the failed origin.
        BlockState clickedState = level.m_8055_(new BlockPos(clickedX, clickedY, clickedZ));
        if (!(clickedState.m_60734_() instanceof BlockScreen)) {
            return;
        }

        int nearby = 0;
        for (int h = 0; h < SEARCH_SPAN; h++) {
            for (int v = 0; v < SEARCH_SPAN; v++) {
                // Each step moves h blocks against side.right and v blocks against side.up, so the
                // clicked block is the far corner of the searched square. For example, h=2, v=1
                // checks the block two steps opposite right and one step opposite up.
                int x = clickedX - h * side.right.x - v * side.up.x;
                int y = clickedY - h * side.right.y - v * side.up.y;
                int z = clickedZ - h * side.right.z - v * side.up.z;
                BlockEntity entity = level.m_7702_(new BlockPos(x, y, z));
                if (!(entity instanceof TileEntityScreen)) {
                    continue;
                }

                nearby++;
                TileEntityScreen.Screen screen = ((TileEntityScreen) entity).getScreen(side);
                // A screen at offset (h, v) covers the clicked block only when its width exceeds h
                // and its height exceeds v. The first such entity wins, visiting all v for each h,
                // so smaller h values are preferred.
                if (screen != null && screen.size != null && h < screen.size.x && v < screen.size.y) {
                    pos.x = x;
                    pos.y = y;
                    pos.z = z;
                    System.out.println("[Web Droid 1.18.2] Linker recovered powered origin at " + x + "," + y + "," + z + " side=" + side + " from clicked " + clickedX + "," + clickedY + "," + clickedZ);
                    return;
                }
            }
        }

        // On failure pos still holds findOrigin's result, printed as original, together with the
        // number of screen entities the scan passed.
        System.out.println("[Web Droid 1.18.2] Linker could not resolve powered screen: clicked=" + clickedX + "," + clickedY + "," + clickedZ + " original=" + failedX + "," + failedY + "," + failedZ + " face=" + side + " nearbyScreenEntities=" + nearby);
    }
}
