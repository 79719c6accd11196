/*
 * Holds a CefApp created with this object and returns it from getHandle.
 */
package com.elnonia.mcef;

import org.cef.CefApp;

public class MCEFApp {
    private final CefApp app = new CefApp();
    public CefApp getHandle() { return app; }
}
