/*
 * Implements CefBrowser by forwarding calls to AndroidBrowserBridge under the id assigned in
 * createImmediately, while frames from the host arrive through the renderer it owns. Resize,
 * focus, navigation and script calls reach the bridge only between create and close, and before
 * creation they only update fields that the create message later carries. Size is clamped to the
 * bridge's 1024x768 frame limits. Close unregisters the id and releases the renderer.
 */
package com.elnonia.mcef;

import ca.solsatra.webdisplaysandroid.AndroidBrowserBridge;

import com.elnonia.mcef.listeners.MCEFCursorChangeListener;

import org.cef.browser.CefBrowser;
import org.cef.misc.CefCursorType;

public class MCEFBrowser implements CefBrowser {
    private final MCEFRenderer renderer = new MCEFRenderer();
    private final boolean transparent;
    private String url;
    /**
     * The 512x288 default is what create sends if resize was never called, and bridgeId stays 0
     * until creation.
     */
    private int width = 512, height = 288, bridgeId;
    private boolean created, closed;
    private MCEFCursorChangeListener cursorChangeListener;

    public MCEFBrowser(MCEFClient client, String url, boolean transparent) {
        // A null URL becomes about:blank, so create never writes a null string.
        this.url = url == null ? "about:blank" : url;
        this.transparent = transparent;
    }

    public void setCloseAllowed() {}
    /**
     * The created flag makes repeat calls no-ops. register must come first because create reads
     * getBridgeId.
     */
    public void createImmediately() {
        if (created) return;
        created = true;
        bridgeId = AndroidBrowserBridge.register(this);
        AndroidBrowserBridge.create(this);
    }
    public MCEFRenderer getRenderer() { return renderer; }
    public int getBridgeId() { return bridgeId; }
    public String getUrl() { return url; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public boolean isTransparent() { return transparent; }

    public void resize(int w, int h) {
        // Each side is clamped separately; for example resize(2000, 0) gives 1024x1.
        width = Math.min(1024, Math.max(1, w));
        height = Math.min(768, Math.max(1, h));
        if (created && !closed) AndroidBrowserBridge.resize(bridgeId, width, height);
    }

    /**
     * The force flag is ignored, and the closed flag makes later calls no-ops.
     */
    @Override public void close(boolean force) {
        if (closed) return;
        closed = true;
        AndroidBrowserBridge.unregister(bridgeId);
        renderer.release();
    }
    @Override public void setFocus(boolean focused) { if (created && !closed) AndroidBrowserBridge.focus(bridgeId, focused); }
    @Override public void loadURL(String url) { this.url = url == null ? "about:blank" : url; if (created && !closed) AndroidBrowserBridge.navigate(bridgeId, this.url); }
    @Override public void executeJavaScript(String code, String ignored, int line) { if (created && !closed) AndroidBrowserBridge.js(bridgeId, code); }

    /**
     * The input methods send whatever bridgeId holds, without the created and closed checks. Mouse
     * types are 0 move, 1 press and 2 release, and key types are 0 press, 1 release and 2 typed.
     */
    public void sendMouseMove(int x, int y) { AndroidBrowserBridge.mouse(bridgeId, (byte) 0, x, y, 0); }
    public void sendMousePress(int x, int y, int button) { AndroidBrowserBridge.mouse(bridgeId, (byte) 1, x, y, button); }
    public void sendMouseRelease(int x, int y, int button) { AndroidBrowserBridge.mouse(bridgeId, (byte) 2, x, y, button); }
    /**
     * Only the vertical delta is sent, rounded half up: 2.5 becomes 3 and -2.5 becomes -2. The
     * position and mods are not sent.
     */
    public void sendMouseWheel(int x, int y, double delta, int mods) { AndroidBrowserBridge.wheel(bridgeId, 0, (int) Math.round(delta)); }
    public void sendKeyTyped(char c, int mods) { AndroidBrowserBridge.key(bridgeId, (byte) 2, 0, mods, c); }
    public void sendKeyPress(int code, long scanCode, int mods) { AndroidBrowserBridge.key(bridgeId, (byte) 0, code, mods, (char) 0); }
    public void sendKeyRelease(int code, long scanCode, int mods) { AndroidBrowserBridge.key(bridgeId, (byte) 1, code, mods, (char) 0); }

    /**
     * Does nothing; cursor changes reach the listener only through notifyCursor.
     */
    public void setCursor(CefCursorType type) {}
    public void setCursorChangeListener(MCEFCursorChangeListener l) { this.cursorChangeListener = l; }
    public void notifyCursor(int cursorId) { if (cursorChangeListener != null) cursorChangeListener.onCursorChange(cursorId); }
}
