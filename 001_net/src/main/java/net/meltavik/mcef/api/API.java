package net.meltavik.mcef.api;

/**
 * <h1>MCEF's API</h1>
 * The MCEFApi class provides a way to get a reference to MCEF's API, which has numerous uses.
 * <br>The first one of which being creating Web Browsers in-game.
 */
public interface API {

    /**
     * <p>
     * Makes a new browser ready to be displayed in Minecraft! A new <strong>in-game</strong> Web Browser!
     * </p><p>
     * This allows you to directly display a Web Page in Minecraft!
     * </p>
     * @param url The URL of the web page to be loaded, must contain <code>http://</code> or <code>https://</code>!
     * @return An IBrowser instance that is used to interact with the web-browser
     */
    IBrowser createBrowser(String url);

    /**
     * Registers an IDisplayHandler (for example, it allows you to be notified when an address changes)
     * @param h Your very own custom IDisplayHandler instance
     */
    void registerDisplayHandler(IDisplayHandler h);

    /**
     * <p>
     * Registers an IJSQueryHandler. This allows you to be notified when the Web Browser emits a message.
     * </p><p>
     * Web page should interact with this using <code>JavaScript</code> <code>window.mcefQuery</code> method.
     * </p>
     * @param h Your very own custom IJSQueryHandler instance
     */
    void registerJSQueryHandler(IJSQueryHandler h);

    /**
     * Registers a custom URL scheme that can be used with createBrowser() and loadURL()
     * @param name The name of the scheme. Must contain only lowercase letters, digits, hypens (-), plus (+) and periods (.).
     * @param resHandlerClass The response handler class, must extend IScheme, and must have an empty constructor!
     * @param std  Sets whether the scheme should use standard processing rules.
     * This includes parsing of the scheme and path into host, port, query and fragment segments, using '/' as a path separator and resolving relative paths.
     * This setting also allows usage of scheme registered via registerStandardScheme in places where such scheme are expected (ex: favicon, CORS, ServiceWorker).
     * @param local Sets whether the scheme should be treated with the same security rules as those applied to "file" URLs.
     * Normal pages cannot link to or access URLs of this scheme.
     * @param displayIsolated Sets whether to treat the scheme as display-isolated.
     * Pages cannot access URLs of this scheme unless they are from the same scheme.
     * @param secure Sets whether the scheme should be treated with the same security as HTTPS.
     * @param cors Sets whether the scheme should be eligible to use CORS-enabled features such as XMLHttpRequest.
     * @param cspByPass Sets whether the scheme can bypass Content Security Policy (CSP) checks.
     * Use with caution! Only regular (non-local) schemes are supported.
     * @param fetch Sets whether the scheme should be eligible to use Fetch-enabled features such as Service Workers (for schemes) and Fetch API.
     */
    void registerScheme(String name, Class<?> resHandlerClass, boolean std, boolean local, boolean displayIsolated, boolean secure, boolean cors, boolean cspByPass, boolean fetch);

    /**
     * An utility to convert any Unicode domain to Punycode
     * @param url A URL of any kind to be converted to Punycode
     * @return The Punycode-encoded variant of the provided URL
     */
    String punycode(String url);

    /**
     * Gets the mime type matching a file extension
     * @param ext The file extension, without the dot
     * @return The mime type, or <code>application/octet-stream</code> if unknown
     */
    String mimeTypeFromExtension(String ext);

    /**
     * Opens an example web browser in Minecraft. Completely useless in real-world situations.
     * @param url The URL to be loaded in the in-game web browser
     */
    void openExampleBrowser(String url);

}
