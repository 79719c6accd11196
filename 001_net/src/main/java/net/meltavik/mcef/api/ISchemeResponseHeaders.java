package net.meltavik.mcef.api;

/**
 * The scheme response headers.
 */
public interface ISchemeResponseHeaders {

    /**
     * Sets the mime type
     * @param type The mime type you want to set
     */
    void setMimeType(String type);

    /**
     * Sets the HTTP status code
     * @param code The integer HTTP code (ex: 200)
     */
    void setStatus(int code);

    /**
     * Sets the HTTP status text message (checkout status codes)
     * @param msg The status text message
     */
    void setStatusText(String msg);

    /**
     * Sets the response length
     * @param length The data length of the response
     */
    void setResponseLength(int length);

}
