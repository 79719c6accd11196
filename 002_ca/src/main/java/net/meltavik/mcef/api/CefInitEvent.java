package net.meltavik.mcef.api;

/** Hands the browser API to WebDisplays' proxy once the browser mod is ready. */
public class CefInitEvent {
    private final API api;

    public CefInitEvent(API api) {
        this.api = api;
    }

    public API getApi() {
        return api;
    }
}
