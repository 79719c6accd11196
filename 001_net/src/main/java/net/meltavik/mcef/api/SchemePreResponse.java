package net.meltavik.mcef.api;

/**
 * The "pre-rendering" response given by a scheme when a page is about to be rendered.
 */
public enum SchemePreResponse {

    /**
     * The scheme response is not handled by this handler.
     */
    NOT_HANDLED,

    /**
     * The scheme response is handled, now we must give headers and data.
     */
    HANDLED_CONTINUE,

    /**
     * The scheme response is handled, the request will be canceled.
     */
    HANDLED_CANCEL;
}
