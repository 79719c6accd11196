/*
 * Tests the ForgeCEF layer on the same loopback link. Client setup fixes the configured home page
 * at once, but hands the API to WebDisplays' proxy only through queued work. Every CefBrowserOsr
 * call reaches the host in order, and close ends the stream. Frames from the host reach the
 * texture that the PoseStack draw paints.
 */
package ca.solsatra.webdisplayslegacy;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.ByteBuffer;

import net.meltavik.mcef.api.CefInitEvent;
import net.meltavik.mcef.api.MCEFApi;
import net.meltavik.wd.SharedProxy;
import net.meltavik.wd.WebDisplays;
import net.meltavik.wd.config.CommonConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.junit.jupiter.api.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public class ForgeCefTest {
    /**
     * Keeps the CefInitEvent it is given, so the test can see when the API was handed over.
     */
    public static class Proxy extends SharedProxy {
        CefInitEvent event;
        public void onCefInit(CefInitEvent event) { this.event = event; }
    }

    /**
     * Posts a fresh client setup event and returns the home page it leaves.
     */
    private static String setUp(String home) {
        CommonConfig.Browser.homepage = home;
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLClientSetupEvent());
        return CommonConfig.Browser.homepage;
    }

    @Test
    void clientSetupSetsTheHomePageThenHandsTheApiToWebDisplays() {
        Proxy proxy = new Proxy();
        WebDisplays.PROXY = proxy;
        new ForgeCefMod();
        CommonConfig.Browser.homepage = "mod://webdisplays/main.html";
        FMLClientSetupEvent setup = new FMLClientSetupEvent();
        FMLJavaModLoadingContext.get().getModEventBus().post(setup);
        assertEquals("https://homepage.example/", CommonConfig.Browser.homepage);
        // The hand-over is queued work, so it has not happened until runQueuedWork runs.
        assertNull(proxy.event);
        setup.runQueuedWork();
        assertSame(MCEFApi.getAPI(), proxy.event.getApi());

        assertEquals("https://homepage.example/", setUp(" "));
        assertEquals("https://homepage.example/", setUp(null));
        // Blank, null, and the stock page in another case with a trailing space all become the
        // default; a user URL stays.
        assertEquals("https://homepage.example/", setUp("MOD://WebDisplays/main.html "));
        assertEquals("https://my.example/", setUp("https://my.example/"));
    }

    @Test
    void browsersSendEveryCallToTheHost() throws Exception {
        LegacyBrowser b = (LegacyBrowser) MCEFApi.getAPI().createBrowser(null);
        int id = b.getId();
        try (TestHost host = TestHost.connect()) {
            assertEquals(asList(1, id, "about:blank", 512, 288, false), host.next(id));
            // Width -1 and height 900 clamp to 1 x 768.
            b.resize(-1, 900);
            b.loadURL("https://b.example/");
            // A 64001-character script is not sent, so the first script op is go().
            b.runJS(new String(new char[64001]), "");
            b.runJS("go()", "");
            b.injectMouseMove(1, 2, 0, false);
            b.injectMouseButton(3, 4, 0, 2, true, 1);
            b.injectMouseWheel(5, 6, 0, 0, -240);
            // Character 233 reaches the host as 'é' with modifiers 1.
            b.injectKeyTyped(233, 1);
            b.injectKeyTyped('x', 0);
            // Key codes paired with what the host should get; 59 passes through unchanged.
            int[][] keys = {{2, '1'}, {11, '0'}, {16, 'Q'}, {38, 'L'}, {50, 'M'}, {57, 32}, {14, 259}, {200, 265}, {211, 261}, {59, 59}};
            for (int[] k : keys) b.injectKeyPressedByKeyCode(k[0], 'k', 2);
            b.injectKeyReleasedByKeyCode(30, 'a', 0);
            // Calls after close send nothing: op 3 is the last op, and assertQuiet checks that
            // nothing follows.
            b.close();
            b.loadURL("https://c.example/");
            b.injectMouseWheel(0, 0, 0, 0, 1);
            assertEquals(asList(5, id, 1, 768), host.next(id));
            assertEquals(asList(4, id, "https://b.example/"), host.next(id));
            assertEquals(asList(6, id, "go()"), host.next(id));
            assertEquals(asList(7, id, 0, 1, 2, 0), host.next(id));
            assertEquals(asList(7, id, 1, 3, 4, 2), host.next(id));
            assertEquals(asList(9, id, 0, -240), host.next(id));
            assertEquals(asList(8, id, 2, 0, 1, 'é'), host.next(id));
            assertEquals(asList(8, id, 2, 0, 0, 'x'), host.next(id));
            for (int[] k : keys) assertEquals(asList(8, id, 0, k[1], 2, 'k'), host.next(id));
            assertEquals(asList(8, id, 1, 65, 0, 'a'), host.next(id));
            assertEquals(asList(3, id), host.next(id));
            host.assertQuiet();
        }
    }

    @Test
    void hostFramesAreDrawnAndABadFrameDropsTheLink() throws Exception {
        HiddenWindow.open();
        LegacyBrowser b = (LegacyBrowser) MCEFApi.getAPI().createBrowser("https://a.example/");
        int texture = b.getTextureID();
        assertEquals(20, HiddenWindow.pixels(texture, 256 * 144 * 4).get(0));
        try (TestHost stranger = new TestHost("WDBRIDGE/0")) {
            // A wrong protocol number is refused: the socket closes with no READY, so the first
            // read returns -1.
            assertEquals(-1, stranger.in.read());
        }
        try (TestHost host = TestHost.connect()) {
            host.next(b.getId());
            host.frame(b.getId(), 1, 1, new byte[] {(byte) 200, 10, 30, (byte) 255});
            // BufferUtils buffers start zeroed, so byte 4 reads 0 once the texture holds just the
            // 1x1 frame.
            HiddenWindow.await(() -> b.getTextureID() == texture && HiddenWindow.pixels(texture, 256 * 144 * 4).get(4) == 0);
            host.frame(b.getId(), 1025, 1, new byte[1025 * 4]);
            // A 1025-pixel-wide frame from the host makes the mod close the link.
            assertEquals(-1, host.in.read());
        }
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glOrtho(0, 64, 64, 0, -1, 1);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        b.draw(new PoseStack(), 0, 0, 64, 64);
        // Draw leaves binding 0 and GL_TEXTURE_2D disabled, as it found them.
        assertEquals(0, GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D));
        assertFalse(GL11.glIsEnabled(GL11.GL_TEXTURE_2D));
        ByteBuffer drawn = BufferUtils.createByteBuffer(4);
        GL11.glReadPixels(32, 32, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, drawn);
        assertEquals(200, drawn.get(0) & 0xff);
    }
}
