package net.meltavik.mcef.api;

/**
 * <h1>Browser API</h1>
 * The Browser class represents a Web Browser. It handles user's interaction (key strokes for example), and it can be closed when it becomes useless!
 */
public interface IBrowser {

    /**
     * Closes the Web Browser
     */
    void close();

    /**
     * Resizes the Web Browser, this is useful for example when resizing the Minecraft window
     * @param w The new width of the in-game web browser
     * @param h The new height of the in-game web browser
     */
    void resize(int w, int h);

    /**
     * Loads an URL in the Web Browser, the URL must contain <code>http://</code> or <code>https://</code>.
     * @param url The URL of the web page to be loaded
     */
    void loadURL(String url);

    /**
     * Draws the Web Browser, to be called every frame
     * @param x The on-screen x coordinate of the browser
     * @param y The on-screen y coordinate of the browser
     * @param w The on-screen width of the browser
     * @param h The on-screen height of the browser
     */
    void draw(double x, double y, double w, double h);

    /**
     * Gets the OpenGL texture used to display the Web Browser
     * @return An OpenGL texture id
     */
    int getTextureID();
    
    /**
     * Mouse move event, this is used by the Web Browser to display pop-up menus, let the user interact with the Web Browser, etc
     * @param x The X location of the mouse
     * @param y The Y location of the mouse
     * @param mods The current key modifiers
     * @param left Whether the left mouse button is clicked
     */
    void injectMouseMove(int x, int y, int mods, boolean left);

    /**
     * Injects mouse press/release events
     * @param x The X position of the mouse
     * @param y The Y position of the mouse
     * @param mods The current key modifiers
     * @param btn The button number
     * @param pressed Whether the mouse is pressed
     * @param ccnt The click count
     */
    void injectMouseButton(int x, int y, int mods, int btn, boolean pressed, int ccnt);

    /**
     * Injects a key typed
     * @param c The character being typed
     * @param mods The current key modifiers
     */
    void injectKeyTyped(char c, int mods);

    /**
     * Injects a key press
     * @param keyCode The key code being pressed
     * @param c The character of the key, if there is one
     * @param modifiers The current key modifiers
     */
    void injectKeyPressedByKeyCode(int keyCode, char c, int modifiers);

    /**
     * Injects a key release
     * @param keyCode The key code being released
     * @param c The character of the key, if there is one
     * @param modifiers The current key modifiers
     */
    void injectKeyReleasedByKeyCode(int keyCode, char c, int modifiers);

    /**
     * Runs JavaScript code in the Web Browser's page!
     * @param code JavaScript code to be run
     * @param frame Frame URL (can be empty)
     */
    void runJS(String code, String frame);

    /**
     * Checks if the page is still loading
     * @return True if the page is loading
     */
    boolean isPageLoading();
}
