package org.cef;

/** The browser application handle that MCEF's getApp().getHandle() gives; WebView needs no process-wide state. */
public class CefApp {
}
