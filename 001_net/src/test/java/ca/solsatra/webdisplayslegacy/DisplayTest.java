/*
 * Runs LegacyBrowser against a real 64x64 GL display and real X input. The first test has a
 * TestHost push a frame into the browser's texture. It then checks that draw paints the frame
 * while restoring the caller's binding and GL_TEXTURE_2D state, and that close deletes the
 * texture. The second test puts a GuiKeyboard over the browser, presses keys and wheel buttons
 * with xdotool, ticks LegacyInputHandler by hand and reads the scroll ops the host receives.
 */
package ca.solsatra.webdisplayslegacy;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.meltavik.mcef.api.MCEFApi;
import net.meltavik.wd.client.gui.GuiKeyboard;
import net.meltavik.wd.entity.TileEntityScreen;
import net.meltavik.wd.utilities.BlockSide;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent.Phase;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;

/** An LWJGL 2 Display under Xvfb: frames and draw read back from GL, and scrolling from real key and wheel events (xdotool). */
class DisplayTest {
    @BeforeAll
    static void window() throws Exception {
        // On other architectures the whole class is skipped rather than failed; both spellings of
        // 64-bit x86 are listed.
        assumeTrue(Arrays.asList("amd64", "x86_64", "x86", "i386").contains(System.getProperty("os.arch")), "LWJGL 2 has natives for x86 only: no Display on this machine");
        Display.setDisplayMode(new DisplayMode(64, 64));
        Display.create();
    }

    /**
     * Guarded because window() may have been skipped before Display.create ran.
     */
    @AfterAll
    static void destroy() { if (Display.isCreated()) Display.destroy(); }

    private static LegacyBrowser open() { return (LegacyBrowser) MCEFApi.getAPI().createBrowser("https://a.example/"); }

    private static ByteBuffer pixels(int texture, int size) {
        ByteBuffer rgba = BufferUtils.createByteBuffer(size);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, rgba);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        return rgba;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Pumps window messages on each 10 ms poll, up to 300 polls, so Keyboard state keeps
        // updating; the last assert turns a timeout into a failure.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) { Display.processMessages(); Thread.sleep(10); }
        assertTrue(condition.getAsBoolean());
    }

    private static void xdotool(String... args) throws Exception {
        List<String> command = new ArrayList<>(asList("xdotool"));
        command.addAll(asList(args));
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        // About 200 ms of pumping lets the X events reach LWJGL before the caller ticks the
        // handler.
        for (int i = 0; i < 20; i++) { Display.processMessages(); Thread.sleep(10); }
    }

    @Test
    void hostFramesReachTheTextureAndDrawLeavesTheGlStateAsFound() throws Exception {
        LegacyBrowser b = open();
        int texture = b.getTextureID();
        ByteBuffer placeholder = pixels(texture, 256 * 144 * 4);
        // Alpha is masked because 255 reads back as -1 from a signed byte; the other expected
        // channels are below 128.
        assertEquals(asList(20, 65, 80, 255), asList((int) placeholder.get(0), (int) placeholder.get(1), (int) placeholder.get(2), placeholder.get(3) & 0xff));
        // Wrong-sized frames go straight to the renderer: 3 bytes where 1x1 RGBA needs 4, and a
        // 1025-pixel row. They must not throw.
        b.getRenderer().acceptFrame(1, 1, new byte[3]);
        b.getRenderer().acceptFrame(1025, 1, new byte[1025 * 4]);
        try (TestHost host = TestHost.connect()) {
            host.next(b.getId());
            host.frame(b.getId(), 1, 1, new byte[] {(byte) 200, 10, 30, (byte) 255});
            // BufferUtils buffers start zeroed, so byte 4 reads 0 once the texture holds only the
            // 1x1 frame; the id check requires the same texture object to be kept.
            await(() -> b.getTextureID() == texture && pixels(texture, 256 * 144 * 4).get(4) == 0);
        }
        // Four bytes are enough now that the texture is 1x1.
        assertEquals(200, pixels(texture, 4).get(0) & 0xff);

        int other = GL11.glGenTextures();
        // Binding another texture first lets the later check tell a restored binding from a
        // leftover one.
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, other);
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        // Maps the window to pixel units, so the 64x64 draw covers it and (32, 32) lies inside the
        // quad.
        GL11.glOrtho(0, 64, 64, 0, -1, 1);
        // Both starting states of GL_TEXTURE_2D are tried, because draw must leave either one as
        // it found it.
        for (boolean enabled : new boolean[] {false, true}) {
            if (enabled) GL11.glEnable(GL11.GL_TEXTURE_2D); else GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
            b.draw(0, 0, 64, 64);
            assertEquals(other, GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D));
            assertEquals(enabled, GL11.glIsEnabled(GL11.GL_TEXTURE_2D));
            ByteBuffer drawn = BufferUtils.createByteBuffer(4);
            GL11.glReadPixels(32, 32, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, drawn);
            assertEquals(asList(200, 10, 30), asList(drawn.get(0) & 0xff, (int) drawn.get(1), (int) drawn.get(2)));
        }
        b.close();
        // After close the id reads 0 and GL no longer knows the old texture name.
        assertEquals(0, b.getTextureID());
        assertFalse(GL11.glIsTexture(texture));
    }

    @Test
    void theKeyboardScreenScrollsOnTickEndsOnly() throws Exception {
        LegacyBrowser b = open();
        int id = b.getId();
        TileEntityScreen tes = new TileEntityScreen();
        tes.addScreen(BlockSide.TOP).browser = b;
        GuiKeyboard keyboard = new GuiKeyboard(tes, BlockSide.TOP);
        // The handler is expected to scroll only while this field holds the keyboard GUI; swapping
        // in a plain GuiScreen below checks that.
        Minecraft.func_71410_x().field_71462_r = keyboard;
        LegacyInputHandler handler = new LegacyInputHandler();
        TickEvent.ClientTickEvent end = new TickEvent.ClientTickEvent(Phase.END);
        // Puts the pointer over the window's centre so the later wheel clicks go to the Display.
        xdotool("mousemove", "" + (Display.getX() + 32), "" + (Display.getY() + 32));
        try (TestHost host = TestHost.connect()) {
            host.next(id);
            xdotool("keydown", "Next");
            await(() -> Keyboard.isKeyDown(Keyboard.KEY_NEXT));
            handler.onClientTick(end);
            // A held Page Down gives one op 9 with 540 on the first tick end.
            assertEquals(asList(9, id, 0, 540), host.next(id));
            handler.onClientTick(end);
            Thread.sleep(350);
            handler.onClientTick(end);
            // Exactly one more 540 arrives across the immediate tick and the one 350 ms later; any
            // extra would show up as a mismatch in the asserts below.
            assertEquals(asList(9, id, 0, 540), host.next(id));
            // Neither a START tick nor an END tick under another screen may send anything, since
            // the next op expected is Prior's -540.
            handler.onClientTick(new TickEvent.ClientTickEvent(Phase.START));
            Minecraft.func_71410_x().field_71462_r = new GuiScreen();
            handler.onClientTick(end);
            Minecraft.func_71410_x().field_71462_r = keyboard;
            xdotool("keyup", "Next");

            // Each key with its expected delta; null means the key alone sends nothing, and each
            // key-up tick must send nothing either.
            String[][] keys = {{"Prior", "-540"}, {"shift+Up", "-120"}, {"ctrl+Down", "120"}, {"Down", null}, {"Up", null}};
            for (String[] key : keys) {
                xdotool("keydown", key[0]);
                handler.onClientTick(end);
                if (key[1] != null) assertEquals(asList(9, id, 0, Integer.parseInt(key[1])), host.next(id));
                xdotool("keyup", key[0]);
                handler.onClientTick(end);
            }
            // X buttons 5 and 4 are the wheel, giving 120 and -120.
            xdotool("click", "5");
            handler.onClientTick(end);
            assertEquals(asList(9, id, 0, 120), host.next(id));
            xdotool("click", "4");
            handler.onClientTick(end);
            assertEquals(asList(9, id, 0, -120), host.next(id));
            host.assertQuiet();
        }
    }
}
