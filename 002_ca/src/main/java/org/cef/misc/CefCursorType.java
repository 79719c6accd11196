package org.cef.misc;

/** The cursor kinds a page can ask for; the WebView host reports none. */
public enum CefCursorType {
}
