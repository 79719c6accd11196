package net.meltavik.mcef.api;

/**
 * <h1>JS Query handler</h1>
 * This allows you to handle user's inputs
 * @see IJSQueryCallback
 * @see API
 */
public interface IJSQueryHandler {

    /**
     * Handles an incoming JS query
     * @param browser The browser that emitted the JS query (when using the <code>window.mcefQuery</code> function)
     * @param queryId The query ID (if persistent is true, may be used later to cancel the query)
     * @param query The query (in a simple String format, JSON is recommended)
     * @param persistent True if the query is to be kept on the Minecraft side, to be canceled later
     * @param callback Used to notify the success or failure of the query
     * @return True if the query has been handled, false if not handled
     */
    boolean handleQuery(IBrowser browser, long queryId, String query, boolean persistent, IJSQueryCallback callback);

    /**
     * Cancels a pending query that has been initiated with <code>persistent=true</code>
     * @param browser The browser that emitted the original query
     * @param queryId The ID of the query that is to be canceled
     */
    void cancelQuery(IBrowser browser, long queryId);

}
