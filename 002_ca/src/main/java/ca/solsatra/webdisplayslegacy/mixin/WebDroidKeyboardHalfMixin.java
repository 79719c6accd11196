/*
 * Redirects the block-entity lookup inside BlockKeyboardRight.getTileEntity so that a right-half
 * keyboard block with no TileEntityKeyboard of its own resolves to the keyboard entity of an
 * adjacent left half. If the real lookup already yields a keyboard entity, that result is returned
 * unchanged. Otherwise the code reads the clicked block's facing and scans the four horizontal
 * neighbours for a left half with the same facing and a keyboard entity. Every fallback path
 * returns the original lookup result, so callers see the same value as before when no single
 * pairing exists.
 */
package ca.solsatra.webdisplayslegacy.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.meltavik.wd.block.BlockKeyboardLeft;
import net.meltavik.wd.block.BlockKeyboardRight;
import net.meltavik.wd.entity.TileEntityKeyboard;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "net.meltavik.wd.block.BlockKeyboardRight", remap = false)
public abstract class WebDroidKeyboardHalfMixin {
    // The right half has no keyboard entity of its own; resolve to the single matching left half next to it.
    @Redirect(
            method = "getTileEntity",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;m_7702_(Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/level/block/entity/BlockEntity;", remap = false),
            require = 1,
            remap = false
    )
    private BlockEntity webDroid$getLeftHalfKeyboard(Level level, BlockPos pos) {
        BlockEntity clickedEntity = level.m_7702_(pos);
        if (clickedEntity instanceof TileEntityKeyboard) {
            return clickedEntity;
        }

        BlockState rightState = level.m_8055_(pos);
        // If the position no longer holds a right half, there is no facing to match against, so
        // the unmodified result is kept.
        if (!(rightState.m_60734_() instanceof BlockKeyboardRight)) {
            return clickedEntity;
        }

        Direction facing = rightState.m_61143_(BlockKeyboardRight.facing);
        if (facing == null) {
            return clickedEntity;
        }

        BlockPos found = null;
        BlockEntity foundEntity = null;
        int baseX = pos.m_123341_();
        int baseY = pos.m_123342_();
        int baseZ = pos.m_123343_();

        // Only the four horizontal neighbours at the same height are tried. Their order (+X, -X,
        // +Z, -Z) cannot change the outcome, because a second match aborts the search.
        BlockPos[] candidates = {
                new BlockPos(baseX + 1, baseY, baseZ),
                new BlockPos(baseX - 1, baseY, baseZ),
                new BlockPos(baseX, baseY, baseZ + 1),
                new BlockPos(baseX, baseY, baseZ - 1)
        };

        for (BlockPos candidate : candidates) {
            BlockState candidateState = level.m_8055_(candidate);
            if (!(candidateState.m_60734_() instanceof BlockKeyboardLeft)) {
                continue;
            }

            // Facing must be equal, not opposite, so a left half at +X facing the other way is
            // skipped.
            if (candidateState.m_61143_(BlockKeyboardLeft.facing) != facing) {
                continue;
            }

            BlockEntity candidateEntity = level.m_7702_(candidate);
            if (!(candidateEntity instanceof TileEntityKeyboard)) {
                continue;
            }

            // Ambiguous: more than one left half matches, keep the original result.
            if (foundEntity != null) {
                // For example, left halves at both +X and -X with the same facing give two
                // matches. The original entity, which may be null, is then returned rather than an
                // arbitrary one of the two.
                return clickedEntity;
            }

            found = candidate;
            foundEntity = candidateEntity;
        }

        if (foundEntity != null) {
            System.out.println("[Web Droid 1.18.2] Keyboard right-half corrected to left-half block entity at " + found + " (clicked " + pos + ")");
        }

        return foundEntity != null ? foundEntity : clickedEntity;
    }
}
