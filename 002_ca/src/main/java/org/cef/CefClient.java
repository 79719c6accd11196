package org.cef;

/** The browser client handle that MCEF's getClient().getHandle() gives. */
public class CefClient {
}
