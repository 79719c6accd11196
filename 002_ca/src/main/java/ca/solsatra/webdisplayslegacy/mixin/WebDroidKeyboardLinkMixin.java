/*
 * Wraps the peripheral connect call made by ItemLinker.m_6225_ so that a failed link from a
 * right-half keyboard gets a second attempt through the neighbouring left half's keyboard entity.
 * The original connect runs first, and its success short-circuits everything else. On failure the
 * redirect looks for exactly one adjacent left half with the same facing and calls connect on that
 * entity, using the left half's own position and state. Every failure path prints one diagnostic
 * line with a detail string and returns false, so the linker's own failure handling still runs.
 */
package ca.solsatra.webdisplayslegacy.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.meltavik.wd.block.BlockKeyboardLeft;
import net.meltavik.wd.block.BlockKeyboardRight;
import net.meltavik.wd.core.IPeripheral;
import net.meltavik.wd.entity.TileEntityKeyboard;
import net.meltavik.wd.utilities.BlockSide;
import net.meltavik.wd.utilities.Vector3i;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "net.meltavik.wd.item.ItemLinker", remap = false)
public abstract class WebDroidKeyboardLinkMixin {
    // When linking a right-half keyboard fails, retry through the paired left-half entity and log the outcome.
    @Redirect(
            method = "m_6225_",
            at = @At(value = "INVOKE", target = "Lnet/meltavik/wd/core/IPeripheral;connect(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;Lnet/meltavik/wd/utilities/Vector3i;Lnet/meltavik/wd/utilities/BlockSide;)Z", remap = false),
            require = 1,
            remap = false
    )
    private boolean webDroid$retryRightKeyboardLink(IPeripheral peripheral, Level level, BlockPos clickedPos, BlockState clickedState, Vector3i screenPos, BlockSide side) {
        // Calling the original connect first leaves ordinary peripherals untouched; only a false
        // result reaches the fallback.
        if (peripheral.connect(level, clickedPos, clickedState, screenPos, side)) {
            return true;
        }

        // These two lookups only feed the rejection log line at the end.
        BlockEntity clickedEntity = level.m_7702_(clickedPos);
        BlockEntity screenEntity = level.m_7702_(screenPos.toBlock());
        String reason = "not a right-half keyboard";
        // Both the peripheral and the clicked block must be right halves. Otherwise reason keeps
        // its default text and control falls straight through to the log.
        if (peripheral instanceof BlockKeyboardRight && clickedState.m_60734_() instanceof BlockKeyboardRight) {
            Direction facing = clickedState.m_61143_(BlockKeyboardRight.facing);
            BlockPos[] candidates = {
                    new BlockPos(clickedPos.m_123341_() + 1, clickedPos.m_123342_(), clickedPos.m_123343_()),
                    new BlockPos(clickedPos.m_123341_() - 1, clickedPos.m_123342_(), clickedPos.m_123343_()),
                    new BlockPos(clickedPos.m_123341_(), clickedPos.m_123342_(), clickedPos.m_123343_() + 1),
                    new BlockPos(clickedPos.m_123341_(), clickedPos.m_123342_(), clickedPos.m_123343_() - 1)
            };

            // This loop counts every match instead of stopping at the second one, so the log can
            // report how many were seen. match, matchPos and matchState hold the last one found.
            int matches = 0;
            TileEntityKeyboard match = null;
            BlockPos matchPos = null;
            BlockState matchState = null;
            for (BlockPos candidate : candidates) {
                BlockState state = level.m_8055_(candidate);
                if (!(state.m_60734_() instanceof BlockKeyboardLeft) || state.m_61143_(BlockKeyboardLeft.facing) != facing) {
                    continue;
                }

                BlockEntity entity = level.m_7702_(candidate);
                if (entity instanceof TileEntityKeyboard) {
                    matches++;
                    match = (TileEntityKeyboard) entity;
                    matchPos = candidate;
                    matchState = state;
                }
            }

            reason = "right-half, matchingLeft=" + matches;
            // The retry happens only for a unique pair. With 0 or 2 matches, reason reads, for
            // example, right-half, matchingLeft=2, and no retry is made.
            if (matches == 1 && match != null) {
                // The retry passes the left half's position and state, so connect sees the left
                // block rather than the clicked right one.
                if (match.connect(level, matchPos, matchState, screenPos, side)) {
                    System.out.println("[Web Droid 1.18.2] Keyboard linked via paired left-half entity at " + matchPos + " (clicked " + clickedPos + ")");
                    return true;
                }
                reason += ", paired entity rejected screen/face";
            }
        }

        System.out.println("[Web Droid 1.18.2] Keyboard/peripheral link rejected: block=" + clickedState.m_60734_().getClass().getSimpleName()
                + " clicked=" + clickedPos
                + " clickedEntity=" + webDroid$name(clickedEntity)
                + " screen=" + screenPos.x + "," + screenPos.y + "," + screenPos.z
                + " screenEntity=" + webDroid$name(screenEntity)
                + " side=" + side
                + " detail=" + reason);
        return false;
    }

    /**
     * Returns the simple class name, or the text null, so a missing entity is logged as null
     * instead of failing in getClass.
     */
    private static String webDroid$name(Object obj) {
        return obj == null ? "null" : obj.getClass().getSimpleName();
    }
}
