/*
 * Holds a CefClient created with this object plus one display handler slot, which
 * addDisplayHandler overwrites instead of appending to.
 */
package com.elnonia.mcef;

import org.cef.CefClient;
import org.cef.handler.CefDisplayHandler;

public class MCEFClient {
    private final CefClient client = new CefClient();
    private CefDisplayHandler displayHandler;
    public CefClient getHandle() { return client; }
    public void addDisplayHandler(CefDisplayHandler h) { this.displayHandler = h; }
    public CefDisplayHandler getDisplayHandler() { return displayHandler; }
}
