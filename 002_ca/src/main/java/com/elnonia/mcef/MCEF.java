/*
 * Shares one client and one app created at class load. Initialization always reports complete, so
 * scheduled listeners run at once on the caller's thread with true.
 */
package com.elnonia.mcef;

import com.elnonia.mcef.listeners.MCEFInitListener;

/** Source-compatible MCEF API surface. Rendering is routed to an Android WebView host. */
public class MCEF {
    private static final MCEFClient CLIENT = new MCEFClient();
    private static final MCEFApp APP = new MCEFApp();

    public static boolean isInitialized() { return true; }
    public static MCEFClient getClient() { return CLIENT; }
    public static MCEFApp getApp() { return APP; }
    public static void scheduleForInit(MCEFInitListener listener) {
        if (listener != null) listener.onInit(true);
    }

    /**
     * The returned browser is already registered with the bridge and its create message sent, if a
     * host is connected.
     */
    public static MCEFBrowser createBrowser(String url, boolean transparent) {
        MCEFBrowser browser = new MCEFBrowser(CLIENT, url, transparent);
        browser.createImmediately();
        return browser;
    }
}
