/*
 * Checks that McefForgeMod's init puts a LegacyInputHandler on the FML bus, and that the handler
 * rewrites WebDisplays' home page only on client tick ends, depending on what the page held.
 */
package ca.solsatra.webdisplayslegacy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;

import net.meltavik.wd.WebDisplays;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent.Phase;

import org.junit.jupiter.api.Test;

class ForgeStartTest {
    private static final String STOCK = "mod://webdisplays/main.html", GUIDE = "https://youtu.be/exampleGuide";

    /**
     * Sets the home page, fires one END tick on this handler, and returns what the page became.
     */
    private static String tick(LegacyInputHandler handler, String home) {
        WebDisplays.INSTANCE.homePage = home;
        handler.onClientTick(new TickEvent.ClientTickEvent(Phase.END));
        return WebDisplays.INSTANCE.homePage;
    }

    @Test
    void initPutsTheInputHandlerOnTheBusForClientTickEnds() throws Exception {
        McefForgeMod mod = new McefForgeMod();
        for (Method m : McefForgeMod.class.getMethods())
            if (m.isAnnotationPresent(Mod.EventHandler.class)) m.invoke(mod, new FMLInitializationEvent());
        WebDisplays.INSTANCE.homePage = STOCK;
        // A START tick must leave the stock page alone; only the END tick below replaces it with
        // GUIDE.
        FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(Phase.START));
        assertEquals(STOCK, WebDisplays.INSTANCE.homePage);
        FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(Phase.END));
        assertEquals(GUIDE, WebDisplays.INSTANCE.homePage);
    }

    @Test
    void homePageDefaultsBecomeTheGuideOnceAndUserUrlsStay() {
        LegacyInputHandler handler = new LegacyInputHandler();
        // The asserts fit one decision per handler, taken on the first non-null page it sees. Null
        // passes through; a first channel URL becomes GUIDE and a later stock page stays. A
        // handler that first sees a user URL keeps it, and keeps a later stock page too.
        assertEquals(null, tick(handler, null));
        assertEquals(GUIDE, tick(handler, "https://www.youtube.com/@example-channel"));
        assertEquals(STOCK, tick(handler, STOCK));
        LegacyInputHandler user = new LegacyInputHandler();
        assertEquals("https://my.example/", tick(user, "https://my.example/"));
        assertEquals(STOCK, tick(user, STOCK));
    }
}
