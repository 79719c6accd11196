/*
 * Supplies one shared API implementation that creates LegacyBrowser instances, keeps the
 * registered display and JS query handlers, and offers punycode and mime type helpers. Scheme
 * registration and the example browser only print a log line, and notifyAddress passes an address
 * change on to every registered display handler.
 */
package net.meltavik.mcef.api;

import ca.solsatra.webdisplayslegacy.LegacyBrowser;

import java.net.IDN;
import java.net.URI;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * MCEF's API class, use this to create in-game web-browsers
 */
public final class MCEFApi {
    /**
     * A single instance is returned by every getAPI() call, so all callers register into the same
     * handler lists.
     */
    private static final LegacyApi IMPL = new LegacyApi();

    private MCEFApi() {
    }

    public static API getAPI() {
        return IMPL;
    }

    public static final class LegacyApi implements API {
        /**
         * Copy-on-write lists let notifyAddress iterate while other threads register handlers.
         * addIfAbsent stores each handler only once, and null handlers are skipped before adding.
         */
        private final CopyOnWriteArrayList<IDisplayHandler> displayHandlers = new CopyOnWriteArrayList<>();
        private final CopyOnWriteArrayList<IJSQueryHandler> queryHandlers = new CopyOnWriteArrayList<>();

        @Override
        public IBrowser createBrowser(String url) {
            return new LegacyBrowser(url, this);
        }

        @Override
        public void registerDisplayHandler(IDisplayHandler h) {
            if(h != null)
                displayHandlers.addIfAbsent(h);
        }

        @Override
        public void registerJSQueryHandler(IJSQueryHandler h) {
            if(h != null)
                queryHandlers.addIfAbsent(h);
        }

        @Override
        public void registerScheme(String name, Class<?> resHandlerClass, boolean std, boolean local, boolean displayIsolated, boolean secure, boolean cors, boolean cspByPass, boolean fetch) {
            if(name != null)
                System.out.println("[WD Android 1.12.2] Registered legacy scheme: " + name);
        }

        @Override
        public String punycode(String url) {
            if((url == null) || url.trim().isEmpty())
                return "";

            try {
                String src = url.contains("://") ? url : ("https://" + url);
                URI uri = new URI(src);
                // URI gives no host for a Unicode one, so it is read from the authority, less user
                // info and port. URIs without an authority, such as "mailto:x", have no host and
                // are returned untouched.
                String authority = uri.getAuthority();
                String host = uri.getHost() != null ? uri.getHost() : authority == null ? null : authority.replaceAll("^.*@|:\\d*$", "");
                if(host == null)
                    return url;

                String ascii = IDN.toASCII(host);
                return host.equals(ascii) ? url : src.replace(host, ascii);
            } catch(Exception ignored) {
                return url;
            }
        }

        @Override
        public String mimeTypeFromExtension(String ext) {
            if(ext == null)
                return "application/octet-stream";

            // Locale.ROOT keeps case folding independent of the default locale, so "HTML" always
            // matches "html".
            String lower = ext.toLowerCase(Locale.ROOT);
            if(lower.equals("html") || lower.equals("htm"))
                return "text/html";
            if(lower.equals("js"))
                return "text/javascript";
            if(lower.equals("css"))
                return "text/css";
            if(lower.equals("json"))
                return "application/json";
            if(lower.equals("png"))
                return "image/png";
            if(lower.equals("jpg") || lower.equals("jpeg"))
                return "image/jpeg";
            if(lower.equals("svg"))
                return "image/svg+xml";
            return "application/octet-stream";
        }

        @Override
        public void openExampleBrowser(String url) {
            System.out.println("[WD Android 1.12.2] Example browser requested: " + url);
        }

        public void notifyAddress(IBrowser browser, String url) {
            // Each call is wrapped so an exception from one handler is swallowed and the remaining
            // handlers are still notified.
            for(IDisplayHandler h : displayHandlers) {
                try {
                    h.onAddressChange(browser, url);
                } catch(Exception ignored) {
                }
            }
        }
    }
}
