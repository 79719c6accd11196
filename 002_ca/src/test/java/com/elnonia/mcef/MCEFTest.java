/*
 * Checks the MCEF facade from the outside: building both mod entries leaves it initialized, and
 * each browser call becomes one message to a TestHost, in call order, with the arguments checked
 * or reshaped. It also checks that pixel frames from the host reach the renderer's GL texture, and
 * that a malformed frame ends the connection. Last, it checks that the client and app return what
 * was set on them, and that the cursor listener gets changes only once it is set.
 */
package com.elnonia.mcef;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.solsatra.webdisplaysandroid.AndroidBridgeMod;
import ca.solsatra.webdisplaysandroid.McefModEntry;
import ca.solsatra.webdisplayslegacy.HiddenWindow;
import ca.solsatra.webdisplayslegacy.TestHost;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.cef.handler.CefDisplayHandler;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;

class MCEFTest {
    @Test
    void startsInitializedAndCallsBackAtOnce() {
        new AndroidBridgeMod();
        new McefModEntry();
        List<Boolean> calls = new ArrayList<>();
        // The callback runs at once with true, since the mod entries are already built. The null
        // callback on the next line must be ignored without throwing, so calls holds exactly one
        // entry.
        MCEF.scheduleForInit(calls::add);
        MCEF.scheduleForInit(null);
        assertTrue(MCEF.isInitialized());
        assertEquals(List.of(true), calls);
    }

    @Test
    void browsersSendEveryCallToTheHost() throws Exception {
        MCEFBrowser b = MCEF.createBrowser("https://a.example/", true);
        int id = b.getBridgeId();
        String cut = "x".repeat(65_000);
        try (TestHost host = TestHost.connect()) {
            // The create message still arrives although the host connects only after
            // createBrowser. It carries the URL, a default size of 512 by 288 and the transparent
            // flag.
            assertEquals(asList(1, id, "https://a.example/", 512, 288, true), host.next(id));
            // The 5000 by 0 request is expected back as 1024 by 1, so width is capped and height
            // raised to at least 1. The null URL on the next line is expected as about:blank.
            b.resize(5000, 0);
            b.loadURL(null);
            // The 128,001-char script yields no message at all, while the next script is expected
            // cut to its first 65,000 chars, losing "tail".
            b.executeJavaScript("y".repeat(128_001), "", 0);
            b.executeJavaScript(cut + "tail", "", 0);
            b.setFocus(true);
            b.sendMouseMove(1, 2);
            b.sendMousePress(3, 4, 1);
            b.sendMouseRelease(3, 4, 1);
            b.sendMouseWheel(5, 6, -2.6, 0);
            b.sendKeyTyped('z', 1);
            b.sendKeyPress(265, 111, 2);
            b.sendKeyRelease(265, 111, 2);
            // Only the first close sends a message. The loadURL and setFocus calls after it send
            // nothing, which assertQuiet checks at the end.
            b.close(true);
            b.close(true);
            b.loadURL("https://c.example/");
            b.setFocus(false);
            assertEquals(asList(5, id, 1024, 1), host.next(id));
            assertEquals(asList(4, id, "about:blank"), host.next(id));
            assertEquals(asList(6, id, cut), host.next(id));
            assertEquals(asList(10, id, true), host.next(id));
            assertEquals(asList(7, id, 0, 1, 2, 0), host.next(id));
            assertEquals(asList(7, id, 1, 3, 4, 1), host.next(id));
            assertEquals(asList(7, id, 2, 3, 4, 1), host.next(id));
            // The wheel amount -2.6 arrives rounded to -3.
            assertEquals(asList(9, id, 0, -3), host.next(id));
            // A typed key carries key code 0, the mods and the char. Press and release carry key
            // code 265 and the mods but not the scan code 111, with a zero char.
            assertEquals(asList(8, id, 2, 0, 1, 'z'), host.next(id));
            assertEquals(asList(8, id, 0, 265, 2, '\0'), host.next(id));
            assertEquals(asList(8, id, 1, 265, 2, '\0'), host.next(id));
            assertEquals(asList(3, id), host.next(id));
            host.assertQuiet();
        }
    }

    @Test
    void framesReachTheRendererTexture() throws Exception {
        HiddenWindow.open();
        MCEFBrowser b = MCEF.createBrowser("https://a.example/", false);
        int texture = b.getRenderer().getTextureID();
        ByteBuffer checkered = HiddenWindow.pixels(texture, 256 * 144 * 4);
        // Before any frame arrives, the texture already holds a 256 by 144 RGBA placeholder, and
        // its bytes at fixed spots are checked.
        assertEquals(asList(0x3a, 0xdc, 0xae), asList(checkered.get(0) & 0xff, checkered.get(1) & 0xff, checkered.get(2) & 0xff));
        int inside = (20 * 256 + 20) * 4, next = (20 * 256 + 30) * 4;
        assertEquals(asList(0x0f, 0x17), asList((int) checkered.get(inside), (int) checkered.get(next)));
        try (TestHost host = TestHost.connect()) {
            host.next(b.getBridgeId());
            host.frame(b.getBridgeId(), 1, 1, new byte[] {(byte) 200, 10, 30, (byte) 255});
            // Waits until the 1 by 1 frame has been written into the same texture ID rather than a
            // new one.
            HiddenWindow.await(() -> b.getRenderer().getTextureID() == texture && HiddenWindow.pixels(texture, 256 * 144 * 4).get(4) == 0);
            // A 2 by 2 RGBA frame needs 16 bytes. Sending 15 must make the bridge close the
            // connection, which shows here as end of stream.
            host.frame(b.getBridgeId(), 2, 2, new byte[15]);
            assertEquals(-1, host.in.read());
        }
        // The bad frame changed nothing, so the texture still holds the first frame's red byte,
        // 200.
        assertEquals(200, HiddenWindow.pixels(texture, 4).get(0) & 0xff);
        b.close(true);
        // Closing the browser deletes the GL texture and resets the ID to 0.
        assertEquals(0, b.getRenderer().getTextureID());
        assertFalse(GL11.glIsTexture(texture));
    }

    @Test
    void clientAppAndCursorListenerAreWhatWebDisplaysSet() {
        CefDisplayHandler handler = new CefDisplayHandler() { };
        MCEF.getClient().addDisplayHandler(handler);
        assertSame(handler, MCEF.getClient().getDisplayHandler());
        assertNotNull(MCEF.getClient().getHandle());
        assertSame(MCEF.getApp().getHandle(), MCEF.getApp().getHandle());
        MCEFBrowser b = new MCEFBrowser(MCEF.getClient(), null, false);
        // A cursor change sent before any listener is set is dropped, not queued, so the listener
        // later sees only 3.
        b.notifyCursor(1);
        List<Integer> cursors = new ArrayList<>();
        b.setCursorChangeListener(cursors::add);
        b.notifyCursor(3);
        assertEquals(List.of(3), cursors);
    }
}
