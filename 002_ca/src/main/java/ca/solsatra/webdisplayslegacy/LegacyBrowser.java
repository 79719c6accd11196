/*
 * Stands in for an off-screen browser by forwarding every operation to the loopback transport and
 * drawing the last frame the host sent as a textured quad. The constructor registers with the
 * transport, which assigns the id, and only then sends the create message. The closed flag stops
 * outbound calls after close, and close unregisters before releasing the renderer. Width and
 * height are kept within 1×1 to 1024×768, matching the frame limits the transport checks.
 */
package ca.solsatra.webdisplayslegacy;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Consumer;

import net.meltavik.mcef.api.MCEFApi;

import org.cef.browser.CefBrowserOsr;
import org.lwjgl.opengl.GL11;

/** Minecraft-facing CEF API implementation backed by Android WebView output. */
public final class LegacyBrowser extends CefBrowserOsr {
    private final LegacyRenderer renderer = new LegacyRenderer();
    private final int id;
    private final MCEFApi.LegacyApi api;
    /**
     * Defaults sent in the create message until the first resize.
     */
    private volatile int width = 512;
    private volatile int height = 288;
    private volatile String url;
    private volatile boolean closed;

    public LegacyBrowser(String url, MCEFApi.LegacyApi api) {
        // A null URL becomes about:blank, since writeUTF cannot encode null.
        this.url = url == null ? "about:blank" : url;
        this.api = api;
        // register must run before create, because create writes getId() into the message.
        this.id = AndroidBrowserTransport.register(this);
        AndroidBrowserTransport.create(this);
    }

    public int getId() { return id; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public String getUrl() { return url; }
    public LegacyRenderer getRenderer() { return renderer; }

    @Override
    public void close() {
        // Repeated calls do nothing after the first.
        if (!closed) {
            closed = true;
            AndroidBrowserTransport.unregister(id);
            renderer.release();
        }
    }

    @Override
    public void resize(int newWidth, int newHeight) {
        // Clamps to the host frame limits, so 2000×0 becomes 1024×1; the clamped size is stored
        // even when closed.
        width = Math.max(1, Math.min(1024, newWidth));
        height = Math.max(1, Math.min(768, newHeight));
        if (!closed) AndroidBrowserTransport.resize(id, width, height);
    }

    @Override
    public void loadURL(String value) {
        if (closed) return;
        url = value == null ? "about:blank" : value;
        AndroidBrowserTransport.navigate(id, url);
        // The API is told of the new address after navigate is sent; both are skipped once closed.
        api.notifyAddress(this, url);
    }

    @Override
    public void draw(PoseStack poseStack, double x, double y, double drawWidth, double drawHeight) {
        draw(x, y, drawWidth, drawHeight);
    }

    /**
     * Does nothing until the renderer has a texture, where 0 means none. It uses immediate-mode GL
     * and restores the previously bound texture and the GL_TEXTURE_2D enable state in finally, so
     * the caller's state survives even if drawing throws. Texture coordinate (0,0) lands on the
     * corner at (x, y).
     */
    public void draw(double x, double y, double drawWidth, double drawHeight) {
        if (closed) return;
        int texture = getTextureID();
        if (texture == 0) return;
        int previousTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        boolean textureWasEnabled = GL11.glIsEnabled(GL11.GL_TEXTURE_2D);
        try {
            if (!textureWasEnabled) GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
            GL11.glBegin(GL11.GL_QUADS);
            GL11.glTexCoord2d(0, 0); GL11.glVertex2d(x, y);
            GL11.glTexCoord2d(1, 0); GL11.glVertex2d(x + drawWidth, y);
            GL11.glTexCoord2d(1, 1); GL11.glVertex2d(x + drawWidth, y + drawHeight);
            GL11.glTexCoord2d(0, 1); GL11.glVertex2d(x, y + drawHeight);
            GL11.glEnd();
        } finally {
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, previousTexture);
            if (!textureWasEnabled) GL11.glDisable(GL11.GL_TEXTURE_2D);
        }
    }

    @Override
    public int getTextureID() { return renderer.getTextureID(); }

    @Override
    public void injectMouseMove(int x, int y, int modifiers, boolean outside) {
        // Mouse type byte 0 is move, 1 press and 2 release; moves carry button 0, and modifiers
        // are not forwarded.
        if (!closed) AndroidBrowserTransport.mouse(id, (byte) 0, x, y, 0);
    }

    @Override
    public void injectMouseButton(int x, int y, int modifiers, int button, boolean down, int clickCount) {
        if (!closed) AndroidBrowserTransport.mouse(id, down ? (byte) 1 : (byte) 2, x, y, button);
    }

    public void injectKeyTyped(char character, int modifiers) {
        // Key type 2 marks a typed character; it carries key code 0 and the character itself.
        if (!closed) AndroidBrowserTransport.key(id, (byte) 2, 0, modifiers, character);
    }

    @Override
    public void injectKeyPressedByKeyCode(int keyCode, char character, int modifiers) {
        // Key type 0 is press and 1 release, both with the translated key code.
        if (!closed) AndroidBrowserTransport.key(id, (byte) 0, translateKey(keyCode), modifiers, character);
    }

    @Override
    public void injectKeyReleasedByKeyCode(int keyCode, char character, int modifiers) {
        if (!closed) AndroidBrowserTransport.key(id, (byte) 1, translateKey(keyCode), modifiers, character);
    }

    @Override
    public void injectKeyTyped(int character, int modifiers) {
        if (!closed) AndroidBrowserTransport.key(id, (byte) 2, 0, modifiers, (char) character);
    }

    @Override
    public void injectMouseWheel(int x, int y, int deltaX, int modifiers, int deltaY) {
        // Only the vertical delta is forwarded; x, y and the horizontal delta are dropped.
        if (!closed) AndroidBrowserTransport.wheel(id, deltaY);
    }

    @Override
    public void addCursorChangeListener(Consumer<?> listener) {
        // Cursor changes are not forwarded.
    }

    @Override
    public void runJS(String javascript, String frameUrl) {
        if (!closed) AndroidBrowserTransport.js(id, javascript);
    }

    @Override
    public boolean isPageLoading() { return false; }

    /**
     * Digit and letter-row input codes map to the ASCII code of their key, so 2 gives '1' (49) and
     * 16 gives 'Q' (81). Listed special codes map to fixed values, and any other code passes
     * through unchanged.
     */
    private static int translateKey(int lwjglKeyCode) {
        if (lwjglKeyCode >= 2 && lwjglKeyCode <= 11) return new int[]{49,50,51,52,53,54,55,56,57,48}[lwjglKeyCode - 2];
        if (lwjglKeyCode >= 16 && lwjglKeyCode <= 25) return "QWERTYUIOP".charAt(lwjglKeyCode - 16);
        if (lwjglKeyCode >= 30 && lwjglKeyCode <= 38) return "ASDFGHJKL".charAt(lwjglKeyCode - 30);
        if (lwjglKeyCode >= 44 && lwjglKeyCode <= 50) return "ZXCVBNM".charAt(lwjglKeyCode - 44);
        return switch (lwjglKeyCode) {
            case 1 -> 256;   // Escape
            case 14 -> 259;  // Backspace
            case 15 -> 258;  // Tab
            case 28 -> 257;  // Enter
            case 57 -> 32;   // Space
            case 200 -> 265;
            case 208 -> 264;
            case 203 -> 263;
            case 205 -> 262;
            case 199 -> 268;
            case 207 -> 269;
            case 211 -> 261;
            default -> lwjglKeyCode;
        };
    }
}
