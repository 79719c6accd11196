/*
 * Calls the WebDroid mixin handlers by reflection on a Level built up block by block. The tests
 * cover finding the left half paired with a right-half keyboard, retrying and logging a failed
 * keyboard link, choosing the face and origin the linker uses on powered screens, and checking
 * that the mixin config lists loadable classes. Helpers place keyboards and screen blocks, then
 * invoke one handler and return its result or what it printed.
 */
package ca.solsatra.webdisplayslegacy.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Arrays;

import net.meltavik.wd.block.BlockKeyboardLeft;
import net.meltavik.wd.block.BlockKeyboardRight;
import net.meltavik.wd.block.BlockScreen;
import net.meltavik.wd.core.IPeripheral;
import net.meltavik.wd.entity.TileEntityKeyboard;
import net.meltavik.wd.entity.TileEntityScreen;
import net.meltavik.wd.utilities.BlockSide;
import net.meltavik.wd.utilities.Vector3i;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** Each mixin handler called as the Mixin runtime calls it once woven, on a stand-in world. */
class MixinsTest {
    private static final BlockPos RIGHT = new BlockPos(0, 64, 0);
    private final Level level = new Level();

    private static Object call(Object mixin, String name, Object... args) throws Exception {
        // The mixin is passed as an anonymous subclass, so its methods sit on the superclass. The
        // first method with the name is taken, so the handler names must stay unique.
        Method method = Arrays.stream(mixin.getClass().getSuperclass().getDeclaredMethods())
                .filter(m -> m.getName().equals(name)).findFirst().orElseThrow();
        method.setAccessible(true);
        return method.invoke(mixin, args);
    }

    /**
     * Captures System.out while action runs and restores it even if action throws.
     */
    private static String printed(Runnable action) {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            System.setOut(stdout);
        }
        return out.toString();
    }

    private void right(BlockEntity entity) {
        level.place(RIGHT, new BlockState(new BlockKeyboardRight()).with(BlockKeyboardRight.facing, Direction.NORTH), entity);
    }

    private TileEntityKeyboard left(int x, int z, Direction facing) {
        TileEntityKeyboard entity = new TileEntityKeyboard();
        level.place(new BlockPos(x, 64, z), new BlockState(new BlockKeyboardLeft()).with(BlockKeyboardLeft.facing, facing), entity);
        return entity;
    }

    /** Screen blocks from x to x + blocks - 1 (height rows from y 70) at z 5, with a south-face screen of width by height at originX. */
    private void screens(int x, int blocks, int height, int originX, int width) {
        for (int i = x; i < x + blocks; i++) {
            for (int y = 70; y < 70 + height; y++) {
                level.place(new BlockPos(i, y, 5), new BlockState(new BlockScreen()), null);
            }
        }
        TileEntityScreen screen = new TileEntityScreen(new BlockPos(originX, 70, 5));
        screen.addScreen(BlockSide.SOUTH, width, height);
        level.place(new BlockPos(originX, 70, 5), new BlockState(new BlockScreen()), screen);
    }

    private Object half() throws Exception {
        return call(new WebDroidKeyboardHalfMixin() { }, "webDroid$getLeftHalfKeyboard", level, RIGHT);
    }

    private boolean link(IPeripheral peripheral, BlockSide side) {
        try {
            return (Boolean) call(new WebDroidKeyboardLinkMixin() { }, "webDroid$retryRightKeyboardLink", peripheral, level, RIGHT, level.m_8055_(RIGHT), new Vector3i(0, 70, 5), side);
        } catch (Exception e) {
            // Checked exceptions are wrapped so the call fits inside the Runnable given to
            // printed.
            throw new IllegalStateException(e);
        }
    }

    private Direction face(int x, Direction clicked) throws Exception {
        return (Direction) call(new WebDroidLinkerMixin() { }, "webDroid$useActualPoweredFace", new UseOnContext(level, new BlockPos(x, 70, 5), clicked));
    }

    private String origin(int x) throws Exception {
        Vector3i pos = new Vector3i(x, 70, 5);
        // The handler moves pos in place; the string shows where it ended.
        call(new WebDroidLinkerMixin() { }, "webDroid$resolvePoweredOrigin", level, pos, BlockSide.SOUTH, null);
        return pos.x + "," + pos.y + "," + pos.z;
    }

    @Test
    void rightHalfResolvesToItsOnePairedLeftHalf() throws Exception {
        right(null);
        left(1, 0, Direction.SOUTH);
        // A left half facing SOUTH beside the NORTH-facing right half does not pair.
        assertNull(half());
        TileEntityKeyboard paired = left(-1, 0, Direction.NORTH);
        assertSame(paired, half());
        // A second candidate left half makes the answer null rather than either one.
        left(0, 1, Direction.NORTH);
        assertNull(half());
        TileEntityKeyboard own = new TileEntityKeyboard();
        // When the right block itself holds a TileEntityKeyboard, that entity is returned.
        right(own);
        assertSame(own, half());
        level.place(RIGHT, new BlockState(new BlockScreen()), null);
        assertNull(half());
    }

    @Test
    void failedRightHalfLinkIsRetriedThroughTheLeftHalfElseLoggedWithItsDetail() {
        right(null);
        TileEntityKeyboard paired = left(1, 0, Direction.NORTH);
        screens(0, 1, 1, 0, 1);
        // Linking to the one-block screen's south face succeeds through the paired left half,
        // which records the screen origin.
        assertTrue(link(new BlockKeyboardRight(), BlockSide.SOUTH));
        assertEquals(new BlockPos(0, 70, 5), paired.linkedScreen);
        // A face the screen lacks fails, and the log names the entities, the screen, the side and
        // why the retry gave up.
        String log = printed(() -> assertEquals(false, link(new BlockKeyboardRight(), BlockSide.NORTH)));
        assertTrue(log.contains("clickedEntity=null screen=0,70,5 screenEntity=TileEntityScreen side=NORTH detail=right-half, matchingLeft=1, paired entity rejected screen/face"), log);
        log = printed(() -> assertEquals(false, link(new TileEntityKeyboard(), BlockSide.NORTH)));
        assertTrue(log.contains("detail=not a right-half keyboard"), log);
        // A peripheral that is the paired left half links with nothing printed.
        assertEquals("", printed(() -> assertTrue(link(paired, BlockSide.SOUTH))));
    }

    @Test
    void linkerTakesTheOppositeFaceOnlyWhenItsPoweredScreenCoversTheBlock() throws Exception {
        screens(0, 3, 2, 0, 3);
        // On the 3x2 screen facing SOUTH, clicking NORTH on a covered block gives SOUTH, SOUTH
        // stays and EAST is left alone. x 7 lies outside the screen, so NORTH is kept there.
        assertEquals(Direction.SOUTH, face(1, Direction.NORTH));
        assertEquals(Direction.SOUTH, face(1, Direction.SOUTH));
        assertEquals(Direction.EAST, face(1, Direction.EAST));
        assertEquals(Direction.NORTH, face(7, Direction.NORTH));
    }

    @Test
    void linkerRecoversTheOriginOnlyWhenTheNormalLookupFindsNoScreen() throws Exception {
        screens(0, 3, 1, 0, 3);
        // Blocks 10 to 15 carry a 4-wide screen whose origin is 12, so it covers 12 to 15.
        screens(10, 6, 1, 12, 4);
        assertEquals("0,70,5", origin(2));
        // From 14 the expected origin is the screen's 12, not 10, where the run of blocks starts.
        assertEquals("12,70,5", origin(14));
        String log = printed(() -> {
            try {
                // Block 11 is under no screen, so the position is left at 10 and the log reports
                // the click, that start and one nearby screen entity.
                assertEquals("10,70,5", origin(11));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertTrue(log.contains("could not resolve powered screen: clicked=11,70,5 original=10,70,5 face=SOUTH nearbyScreenEntities=1"), log);
    }

    @Test
    void theMixinConfigNamesThisPackagesMixinClasses() throws Exception {
        String config = new String(getClass().getResourceAsStream("/webdroid.mixins.json").readAllBytes());
        assertTrue(config.contains("\"package\": \"" + getClass().getPackageName() + "\""));
        String names = config.substring(config.indexOf("\"mixins\""));
        // Takes the text between the first brackets after "mixins", strips quotes and whitespace,
        // and loads each name in this package; a name with no class fails the test.
        for (String name : names.substring(names.indexOf('[') + 1, names.indexOf(']')).replaceAll("[\"\\s]", "").split(",")) {
            Class.forName(getClass().getPackageName() + "." + name);
        }
    }
}
