package org.cef.handler;

/** A display handler that WebDisplays registers with MCEF's client. */
public interface CefDisplayHandler {
}
