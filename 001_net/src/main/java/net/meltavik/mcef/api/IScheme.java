package net.meltavik.mcef.api;

/**
 * <h1>Scheme</h1>
 * A scheme can be used to display a web page using returned scheme data.
 *
 * @see API
 */
public interface IScheme {

    /**
     * Used to check if a scheme response will be handled.
     * If returns HANDLED_CONTINUE, you must provide headers and data.
     * @param url The requested URL
     * @return The scheme response
     */
    SchemePreResponse processRequest(String url);

    /**
     * Gets the response headers to return
     * @param headers The coresponding headers of the scheme
     */
    void getResponseHeaders(ISchemeResponseHeaders headers);

    /**
     * Reads the response data
     * @param data The response data
     * @return True if read successfully, false on error
     */
    boolean readResponse(ISchemeResponseData data);

}
