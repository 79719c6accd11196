/*
 * Registers a client-setup listener that replaces an empty or stock homepage setting with its own
 * default, both immediately and again inside a queued task. That task then looks up another mod's
 * static PROXY by reflection and calls its onCefInit hook with an init event built from the API.
 * All lookups are reflective, so a missing class, field or method is logged or ignored instead of
 * failing the load.
 */
package ca.solsatra.webdisplayslegacy;

import java.lang.reflect.Field;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.meltavik.mcef.api.CefInitEvent;
import net.meltavik.mcef.api.MCEFApi;

@Mod("forgecef")
public final class ForgeCefMod {
    private static final String DEFAULT_HOME_PAGE = "https://homepage.example/";
    private static final String WEB_DISPLAYS_DEFAULT_HOME_PAGE = "mod://webdisplays/main.html";

    public ForgeCefMod() {
        System.out.println("[Web Droid 1.19.2] ForgeCEF compatibility bridge v2.0.1 active");
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::clientSetup);
    }

    private void clientSetup(FMLClientSetupEvent event) {
        // Applied here and again in the queued task; each call only changes the field if it still
        // holds an empty or stock value.
        applyDefaultHomePage();
        event.enqueueWork(() -> {
            applyDefaultHomePage();
            try {
                Class<?> webDisplays = Class.forName("net.meltavik.wd.WebDisplays");
                Object proxy = webDisplays.getField("PROXY").get(null);
                if (proxy != null) {
                    proxy.getClass().getMethod("onCefInit", CefInitEvent.class)
                        .invoke(proxy, new CefInitEvent(MCEFApi.getAPI()));
                    System.out.println("[WD Android 1.19.2] WebDisplays browser initialized");
                }
            } catch (NoSuchMethodException ignored) {
                // The proxy has no onCefInit hook; nothing to initialize.
            } catch (Throwable t) {
                System.err.println("[WD Android 1.19.2] Browser setup deferred: " + t);
            }
        });
    }

    private static void applyDefaultHomePage() {
        try {
            // Reads a public static field. Null counts as empty, and the comparison trims
            // whitespace and ignores case, so only unset or stock values are replaced and any
            // other homepage is kept.
            Field field = Class.forName("net.meltavik.wd.config.CommonConfig$Browser").getField("homepage");
            Object rawCurrent = field.get(null);
            String current = rawCurrent == null ? "" : rawCurrent.toString().trim();
            if (current.isEmpty() || WEB_DISPLAYS_DEFAULT_HOME_PAGE.equalsIgnoreCase(current)) {
                field.set(null, DEFAULT_HOME_PAGE);
                System.out.println("[Web Droid 1.19.2] New-screen homepage set to " + DEFAULT_HOME_PAGE);
            }
        } catch (Throwable t) {
            System.err.println("[Web Droid 1.19.2] Could not configure default homepage: " + t);
        }
    }
}
