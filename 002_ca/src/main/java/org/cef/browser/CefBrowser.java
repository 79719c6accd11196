package org.cef.browser;

/** The browser calls WebDisplays makes on an MCEF browser. */
public interface CefBrowser {
    void close(boolean force);

    void setFocus(boolean focused);

    void loadURL(String url);

    void executeJavaScript(String code, String url, int line);
}
