/*
 * Tests MCEFApi.LegacyApi's helpers directly. punycode rewrites only the host of a URL, and
 * mimeTypeFromExtension maps extensions ignoring case. The scheme and example-browser calls only
 * print a line, and the JS query handler list keeps each handler once.
 */
package net.meltavik.mcef.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class MCEFApiTest {
    private final API api = MCEFApi.getAPI();

    @Test
    void punycodeEncodesOnlyUnicodeHosts() {
        assertEquals("https://xn--bcher-kva.example/path?q=bücher", api.punycode("https://bücher.example/path?q=bücher"));
        assertEquals("https://xn--bcher-kva.example", api.punycode("bücher.example"));
        assertEquals("https://plain.example/", api.punycode("https://plain.example/"));
        assertEquals("mailto:x", api.punycode("mailto:x"));
        // Blank and null input both give the empty string.
        assertEquals("", api.punycode("  "));
        assertEquals("", api.punycode(null));
        // A URL that cannot be parsed, here one with a space, comes back unchanged.
        assertEquals("http://a b", api.punycode("http://a b"));
        // Custom schemes and ports are kept; only the host changes.
        assertEquals("mod://xn--bcher-kva:8080/x", api.punycode("mod://bücher:8080/x"));
    }

    @Test
    void mimeTypesFollowTheExtensionInAnyCase() {
        assertEquals("text/html", api.mimeTypeFromExtension("HTM"));
        assertEquals("text/javascript", api.mimeTypeFromExtension("js"));
        assertEquals("image/jpeg", api.mimeTypeFromExtension("JPEG"));
        assertEquals("image/svg+xml", api.mimeTypeFromExtension("svg"));
        assertEquals("application/octet-stream", api.mimeTypeFromExtension("exe"));
        // Unknown and null extensions both fall back to octet-stream.
        assertEquals("application/octet-stream", api.mimeTypeFromExtension(null));
    }

    @Test
    void designedNoOpsLogAndKeepTheirState() throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            api.registerScheme("mod", IScheme.class, true, false, false, true, true, false, true);
            api.openExampleBrowser("https://example.org/");
        } finally {
            System.setOut(stdout);
        }
        // Carriage returns are stripped so the check holds with either line separator.
        assertEquals("[WD Android 1.12.2] Registered legacy scheme: mod\n[WD Android 1.12.2] Example browser requested: https://example.org/\n", log.toString().replace("\r", ""));

        IJSQueryHandler handler = new IJSQueryHandler() {
            public boolean handleQuery(IBrowser b, long id, String q, boolean p, IJSQueryCallback c) { return false; }
            public void cancelQuery(IBrowser b, long id) {}
        };
        api.registerJSQueryHandler(handler);
        api.registerJSQueryHandler(handler);
        api.registerJSQueryHandler(null);
        // queryHandlers is private, so reflection reads it to show that the duplicate and null
        // registrations were dropped.
        Field handlers = MCEFApi.LegacyApi.class.getDeclaredField("queryHandlers");
        handlers.setAccessible(true);
        assertEquals(Collections.singletonList(handler), handlers.get(api));
        assertFalse(api.createBrowser("about:blank").isPageLoading());
    }
}
