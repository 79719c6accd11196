/* Stand-in for WebDisplays 1.19.2's client proxy (a host, not rebuilt): takes the browser API from CefInitEvent and opens one browser. */
package example;

import net.meltavik.mcef.api.CefInitEvent;
import net.meltavik.mcef.api.IBrowser;
import net.meltavik.wd.SharedProxy;

public class ClientProxy extends SharedProxy {
    private final String url;
    public IBrowser browser;

    public ClientProxy(String url) {
        this.url = url;
    }

    public void onCefInit(CefInitEvent event) {
        browser = event.getApi().createBrowser(url);
    }
}
