/*
 * Tests how LegacyBrowser turns MCEF API calls into ops on the loopback link, read back through
 * TestHost. Covered are announcing browsers to each host that connects, navigation with
 * display-handler callbacks, resizing, scripts, mouse and key input, closing, and how the link
 * treats a wrong greeting or a malformed frame. Each expected op is a list of the op code followed
 * by its fields, in the order TestHost reads them.
 */
package ca.solsatra.webdisplayslegacy;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.List;

import net.meltavik.mcef.api.IBrowser;
import net.meltavik.mcef.api.IDisplayHandler;
import net.meltavik.mcef.api.MCEFApi;

import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;

class LegacyBrowserTest {
    private static LegacyBrowser open(String url) { return (LegacyBrowser) MCEFApi.getAPI().createBrowser(url); }

    /**
     * Records each address change; the other display callbacks are not checked here.
     */
    private static class Recorder implements IDisplayHandler {
        final List<String> urls = new ArrayList<>();
        @Override public void onAddressChange(IBrowser b, String url) { urls.add(url); }
        @Override public void onTitleChange(IBrowser b, String t) {}
        @Override public void onTooltip(IBrowser b, String t) {}
        @Override public void onStatusMessage(IBrowser b, String v) {}
    }

    @Test
    void browsersAreAnnouncedNowAndToEachHostThatConnects() throws Exception {
        LegacyBrowser early = open(null);
        try (TestHost first = TestHost.connect()) {
            // Op 1 carries id, URL, 512, 288 and false; a null URL is announced as about:blank.
            assertEquals(asList(1, early.getId(), "about:blank", 512, 288, false), first.next(early.getId()));
            LegacyBrowser later = open("https://a.example/");
            assertEquals(asList(1, later.getId(), "https://a.example/", 512, 288, false), first.next(later.getId()));
        }
        try (TestHost second = TestHost.connect()) {
            // A host that connects later is also sent browsers made before it connected.
            assertEquals(asList(1, early.getId(), "about:blank", 512, 288, false), second.next(early.getId()));
        }
    }

    @Test
    void loadUrlNavigatesAndTellsEachHandlerOnce() throws Exception {
        LegacyBrowser b = open("https://a.example/");
        Recorder first = new Recorder(), second = new Recorder();
        // Registration must skip null and keep one copy of a handler added twice. A handler that
        // throws must not stop those after it, so each recorder sees each URL exactly once.
        MCEFApi.getAPI().registerDisplayHandler(null);
        MCEFApi.getAPI().registerDisplayHandler(first);
        MCEFApi.getAPI().registerDisplayHandler(first);
        MCEFApi.getAPI().registerDisplayHandler(new Recorder() { @Override public void onAddressChange(IBrowser x, String u) { throw new IllegalStateException(); } });
        MCEFApi.getAPI().registerDisplayHandler(second);
        try (TestHost host = TestHost.connect()) {
            host.next(b.getId());
            b.loadURL("https://b.example/");
            // A null URL navigates to about:blank.
            b.loadURL(null);
            assertEquals(asList(4, b.getId(), "https://b.example/"), host.next(b.getId()));
            assertEquals(asList(4, b.getId(), "about:blank"), host.next(b.getId()));
        }
        assertEquals(asList("https://b.example/", "about:blank"), first.urls);
        assertEquals(first.urls, second.urls);
    }

    @Test
    void resizeScriptsAndInputAreSentInTheHostsTerms() throws Exception {
        LegacyBrowser b = open("https://a.example/");
        int id = b.getId();
        try (TestHost host = TestHost.connect()) {
            host.next(id);
            // Sizes are clamped: (0, 5000) becomes 1 x 768 and (2000, -3) becomes 1024 x 1, as the
            // asserts below read.
            b.resize(0, 5000);
            b.resize(2000, -3);
            // Neither a null script nor one of 64001 characters is sent, so the first script op on
            // the link is go().
            b.runJS(null, "");
            b.runJS(new String(new char[64001]).replace('\0', 'x'), "");
            b.runJS("go()", "");
            b.injectMouseMove(3, 4, 0, false);
            b.injectMouseButton(5, 6, 0, 1, true, 1);
            b.injectMouseButton(5, 6, 0, 1, false, 1);
            b.injectKeyTyped('x', 2);
            // Each LWJGL key code with the code the host should get: letters and digits as their
            // uppercase ASCII, F1 unchanged, and the rest as the listed numbers.
            int[][] keys = {{Keyboard.KEY_A, 'A'}, {Keyboard.KEY_0, '0'}, {Keyboard.KEY_1, '1'}, {Keyboard.KEY_P, 'P'}, {Keyboard.KEY_L, 'L'}, {Keyboard.KEY_M, 'M'},
                    {Keyboard.KEY_RETURN, 257}, {Keyboard.KEY_BACK, 259}, {Keyboard.KEY_ESCAPE, 256}, {Keyboard.KEY_LEFT, 263}, {Keyboard.KEY_END, 269}, {Keyboard.KEY_F1, Keyboard.KEY_F1}};
            for (int[] k : keys) b.injectKeyPressedByKeyCode(k[0], 'k', 1);
            b.injectKeyReleasedByKeyCode(Keyboard.KEY_A, 'a', 0);
            assertEquals(asList(5, id, 1, 768), host.next(id));
            assertEquals(asList(5, id, 1024, 1), host.next(id));
            assertEquals(asList(6, id, "go()"), host.next(id));
            assertEquals(asList(7, id, 0, 3, 4, 0), host.next(id));
            assertEquals(asList(7, id, 1, 5, 6, 1), host.next(id));
            assertEquals(asList(7, id, 2, 5, 6, 1), host.next(id));
            // Op 8 starts with a kind byte: 2 for a typed character, 0 for a press and 1 for a
            // release.
            assertEquals(asList(8, id, 2, 0, 2, 'x'), host.next(id));
            for (int[] k : keys) assertEquals(asList(8, id, 0, k[1], 1, 'k'), host.next(id));
            assertEquals(asList(8, id, 1, 65, 0, 'a'), host.next(id));
        }
    }

    @Test
    void closeSendsOnceAndSilencesTheBrowser() throws Exception {
        LegacyBrowser b = open("https://a.example/");
        try (TestHost host = TestHost.connect()) {
            host.next(b.getId());
            b.close();
            // The second close and every call after it must send nothing, so op 3 is the only op
            // left.
            b.close();
            b.loadURL("https://b.example/");
            b.resize(10, 10);
            b.runJS("x", "");
            b.injectMouseMove(1, 1, 0, false);
            b.injectKeyTyped('x', 0);
            b.injectKeyPressedByKeyCode(Keyboard.KEY_A, 'a', 0);
            assertEquals(asList(3, b.getId()), host.next());
            host.assertQuiet();
            assertEquals(0, b.getTextureID());
        }
    }

    @Test
    void aWrongGreetingIsIgnoredAndABadFrameDropsTheLink() throws Exception {
        LegacyBrowser b = open("https://a.example/");
        try (TestHost stranger = new TestHost("HELLO/1")) {
            // A wrong greeting gets no READY; the mod closes the socket, so readUTF hits end of
            // stream.
            assertThrows(EOFException.class, stranger.in::readUTF);
        }
        try (TestHost host = TestHost.connect()) {
            host.next(b.getId());
            // Fifteen bytes for a 2x2 frame, which needs 16, make the mod close the link.
            host.frame(b.getId(), 2, 2, new byte[15]);
            assertEquals(-1, host.in.read());
        }
        try (TestHost host = TestHost.connect()) {
            host.next(b.getId());
            // A new host afterwards still receives ops, so the server keeps accepting after a
            // dropped link.
            b.resize(20, 10);
            assertEquals(asList(5, b.getId(), 20, 10), host.next(b.getId()));
        }
    }
}
