package net.meltavik.mcef.api;

/**
 * <h1>Display Handler</h1>
 * A Display Handler allows you to track the web browser's title, current URL, or mouse cursor's tooltip.
 */
public interface IDisplayHandler {

    /**
     * Called when the address changes
     * @param browser The browser for which we should update the address
     * @param url The new address
     */
    void onAddressChange(IBrowser browser, String url);

    /**
     * Called when the page's title changes
     * @param browser The browser for which we should update the title
     * @param title The new title
     */
    void onTitleChange(IBrowser browser, String title);

    /**
     * Called when the page wants to display a tooltip
     * @param browser The browser who wants to display a tooltip
     * @param text The text to display
     */
    void onTooltip(IBrowser browser, String text);

    /**
     * Called when the page wants to display a status message
     * @param browser The browser who wants to display a status message
     * @param value The text to display
     */
    void onStatusMessage(IBrowser browser, String value);

}
