/*
 * Implements IBrowser by sending each browser action to AndroidBrowserTransport tagged with this
 * browser's id, and draws the latest frame held by its LegacyRenderer as a textured quad. The
 * constructor registers the browser and announces it to the host. close unregisters it and frees
 * the texture, after which input, navigation, scripts and drawing do nothing. Sizes are clamped to
 * the same 1024 by 768 limit the transport applies to frames.
 */
package ca.solsatra.webdisplayslegacy;

import net.meltavik.mcef.api.IBrowser;
import net.meltavik.mcef.api.MCEFApi;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

public final class LegacyBrowser implements IBrowser {
    private final LegacyRenderer renderer = new LegacyRenderer();
    /**
     * width and height start at 512x288 and are what create sends; they are volatile because the
     * server thread reads them when it replays create.
     */
    private final int id; private final MCEFApi.LegacyApi api; private volatile int width = 512, height = 288; private volatile String url; private volatile boolean closed;

    /**
     * register must run first so getId already holds the real id when create writes it; a null url
     * becomes about:blank.
     */
    public LegacyBrowser(String initialUrl, MCEFApi.LegacyApi api) { url = initialUrl == null ? "about:blank" : initialUrl; this.api = api; id = AndroidBrowserTransport.register(this); AndroidBrowserTransport.create(this); }
    public int getId() { return id; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public String getUrl() { return url; }
    public LegacyRenderer getRenderer() { return renderer; }
    /**
     * The closed flag makes repeat calls harmless; release calls glDeleteTextures on the calling
     * thread.
     */
    @Override public void close() { if (!closed) { closed = true; AndroidBrowserTransport.unregister(id); renderer.release(); } }
    /**
     * Example: resize(2000, 0) stores 1024x1 and sends that. The size is stored even after close.
     */
    @Override public void resize(int w, int h) { width = Math.max(1, Math.min(1024, w)); height = Math.max(1, Math.min(768, h)); if (!closed) AndroidBrowserTransport.resize(id, width, height); }
    /**
     * The listener is told the normalised url after the host has been sent it.
     */
    @Override public void loadURL(String next) { if (closed) return; url = next == null ? "about:blank" : next; AndroidBrowserTransport.navigate(id, url); api.notifyAddress(this, url); }
    @Override public void draw(double x, double y, double w, double h) {
        // getTextureID may create the texture and upload a pending frame, so it runs before
        // binding; it returns 0 after release, and then nothing is drawn.
        if (closed) return; int textureID = getTextureID(); if (textureID == 0) return;
        // The caller's texture binding and enable state are saved here and restored in finally,
        // even if drawing throws.
        int previous = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        boolean texture = GL11.glIsEnabled(GL11.GL_TEXTURE_2D);
        try {
            if (!texture) GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureID);
            // Texture coordinate (0,0) is placed at the top-left corner (x,y), so the first
            // uploaded row appears at the top.
            GL11.glBegin(GL11.GL_QUADS); GL11.glTexCoord2d(0, 0); GL11.glVertex2d(x, y); GL11.glTexCoord2d(1, 0); GL11.glVertex2d(x+w, y); GL11.glTexCoord2d(1, 1); GL11.glVertex2d(x+w, y+h); GL11.glTexCoord2d(0, 1); GL11.glVertex2d(x, y+h); GL11.glEnd();
        } finally { GL11.glBindTexture(GL11.GL_TEXTURE_2D, previous); if (!texture) GL11.glDisable(GL11.GL_TEXTURE_2D); }
    }
    @Override public int getTextureID() { return renderer.getTextureID(); }
    /**
     * Moves always send action 0 and button 0; the buttons and leave arguments are not forwarded.
     */
    @Override public void injectMouseMove(int x, int y, int buttons, boolean leave) { if (!closed) AndroidBrowserTransport.mouse(id, (byte)0, x, y, 0); }
    @Override public void injectMouseButton(int x, int y, int buttons, int lwjglButton, boolean press, int clickCount) { if (!closed) AndroidBrowserTransport.mouse(id, press ? (byte)1 : (byte)2, x, y, lwjglButton); }
    /**
     * Typed characters use action 2 with key code 0, so the host gets only the char.
     */
    @Override public void injectKeyTyped(char c, int modifiers) { if (!closed) AndroidBrowserTransport.key(id, (byte)2, 0, modifiers, c); }
    @Override public void injectKeyPressedByKeyCode(int key, char c, int modifiers) { if (!closed) AndroidBrowserTransport.key(id, (byte)0, translateKey(key), modifiers, c); }
    @Override public void injectKeyReleasedByKeyCode(int key, char c, int modifiers) { if (!closed) AndroidBrowserTransport.key(id, (byte)1, translateKey(key), modifiers, c); }
    @Override public void runJS(String script, String frame) { if (!closed) AndroidBrowserTransport.js(id, script); }
    /**
     * Always reports not loading, since the transport carries no load state.
     */
    @Override public boolean isPageLoading() { return false; }
    // Maps LWJGL 2 key codes to the GLFW-style codes the WebView host expects.
    private static int translateKey(int k) {
        if (k == Keyboard.KEY_BACK) return 259; if (k == Keyboard.KEY_TAB) return 258; if (k == Keyboard.KEY_RETURN) return 257; if (k == Keyboard.KEY_ESCAPE) return 256; if (k == Keyboard.KEY_SPACE) return 32; if (k == Keyboard.KEY_UP) return 265; if (k == Keyboard.KEY_DOWN) return 264; if (k == Keyboard.KEY_LEFT) return 263; if (k == Keyboard.KEY_RIGHT) return 262; if (k == Keyboard.KEY_DELETE) return 261; if (k == Keyboard.KEY_HOME) return 268; if (k == Keyboard.KEY_END) return 269;
        // In LWJGL 2, KEY_1 through KEY_0 are consecutive, so the offset indexes the digit; KEY_0
        // gives '0' (48).
        if (k >= Keyboard.KEY_1 && k <= Keyboard.KEY_0) return new int[]{'1','2','3','4','5','6','7','8','9','0'}[k - Keyboard.KEY_1];
        // Each letter row is mapped by offset into its row string to uppercase ASCII; for example
        // KEY_W is KEY_Q+1 and gives 'W' (87). Unmatched codes pass through unchanged.
        if (k >= Keyboard.KEY_Q && k <= Keyboard.KEY_P) return "QWERTYUIOP".charAt(k - Keyboard.KEY_Q); if (k >= Keyboard.KEY_A && k <= Keyboard.KEY_L) return "ASDFGHJKL".charAt(k - Keyboard.KEY_A); if (k >= Keyboard.KEY_Z && k <= Keyboard.KEY_M) return "ZXCVBNM".charAt(k - Keyboard.KEY_Z); return k;
    }
}
