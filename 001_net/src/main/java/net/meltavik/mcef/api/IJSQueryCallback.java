package net.meltavik.mcef.api;

/**
 * <h1>JS query callback</h1>
 * A callback used with a JS query (also known as "emitting events in JS", so events can be fired from the Web Page to Minecraft)
 */
public interface IJSQueryCallback {

    /**
     * Used to respond to the JS query success
     * @param response The response string to give to JS
     */
    void success(String response);

    /**
     * Failure handler
     * @param error_code The failure error code
     * @param error_msg The failure message
     */
    void failure(int error_code, String error_msg);

}
