/*
 * Handles each end-of-tick client event. First it may replace WebDisplays' default home page,
 * once. Then, by reflection, it checks whether the open screen is WebDisplays' keyboard GUI bound
 * to a LegacyBrowser, and if so sends mouse-wheel motion and held page or arrow keys to that
 * browser as scroll messages. Game and WebDisplays members are reached only by reflection, so any
 * missing class, field or method resets the held-key state and skips that tick. heldScrollKey and
 * nextRepeatAt carry key-repeat timing from one tick to the next.
 */
package ca.solsatra.webdisplayslegacy;

import java.lang.reflect.Field;

import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/** Forwards mouse wheel and keyboard scrolling to the legacy browser while WebDisplays' keyboard GUI is open. */
public final class LegacyInputHandler {
    private static final String STOCK_URL = "mod://webdisplays/main.html";
    private static final String OLD_CHANNEL_URL = "https://www.youtube.com/@example-channel";
    private static final String GUIDE_URL = "https://youtu.be/exampleGuide";

    /**
     * Pixels scrolled for one arrow step.
     */
    private static final int PIXELS_PER_NOTCH = 120;
    private static final int PAGE_PIXELS = 540;
    /**
     * 320 ms pass before the first repeat, then 110 ms between repeats.
     */
    private static final long INITIAL_REPEAT_DELAY_NS = 320_000_000L;
    private static final long HOLD_REPEAT_NS = 110_000_000L;

    /**
     * Set once the home page has been read successfully, after which updateHomePage returns at
     * once.
     */
    private volatile boolean homeWasSet;
    private int heldScrollKey;
    private long nextRepeatAt;

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so each tick is processed once.
        if (event.phase != TickEvent.Phase.END)
            return;
        updateHomePage();
        Object mc, screen;
        try {
            Class<?> mcClass = Class.forName("net.minecraft.client.Minecraft");
            // Looks up the client instance and its current screen by their runtime member names.
            mc = mcClass.getMethod("func_71410_x").invoke(null);
            Field currentScreenField = mcClass.getField("field_71462_r");
            screen = currentScreenField.get(mc);
        } catch (ReflectiveOperationException | SecurityException | LinkageError e) {
            clearHeldKey();
            return;
        }

        // The GUI is matched by class name so WebDisplays classes are not linked directly.
        if (screen == null || !"net.meltavik.wd.client.gui.GuiKeyboard".equals(screen.getClass().getName())) {
            clearHeldKey();
            return;
        }
        try {
            Class<?> guiKeyboard = screen.getClass();
            // tes and side are private fields of the GUI, hence getDeclaredField with
            // setAccessible.
            Field tesField = guiKeyboard.getDeclaredField("tes");
            Field sideField = guiKeyboard.getDeclaredField("side");
            tesField.setAccessible(true);
            sideField.setAccessible(true);
            Object tile = tesField.get(screen);
            Object side = sideField.get(screen);
            if (tile == null || side == null) {
                clearHeldKey();
                return;
            }

            // getScreen is looked up by the runtime class of side, which must match the declared
            // parameter type exactly.
            Object wdScreen = tile.getClass().getMethod("getScreen", side.getClass()).invoke(tile, side);
            if (wdScreen == null) {
                clearHeldKey();
                return;
            }
            // A null browser, or any browser that is not a LegacyBrowser, ends handling for this
            // tick.
            Object possibleBrowser = wdScreen.getClass().getField("browser").get(wdScreen);
            if (!(possibleBrowser instanceof LegacyBrowser)) {
                clearHeldKey();
                return;
            }
            int browserId = ((LegacyBrowser) possibleBrowser).getId();

            // LWJGL's getDWheel returns the wheel motion since its last call and resets it, so
            // each tick sees only new movement.
            int wheel = Mouse.isCreated() ? Mouse.getDWheel() : 0;
            if (wheel != 0) {
                // The factor is 120/120 = 1.0, so dy is the negated wheel value; a wheel-up of 120
                // gives dy -120.
                int dy = (int) Math.round(-wheel * ((double) PIXELS_PER_NOTCH / PIXELS_PER_NOTCH));
                if (dy == 0)
                    dy = wheel > 0 ? -1 : 1;
                AndroidBrowserTransport.scroll(browserId, 0, dy);
            }
            forwardScrollShortcuts(browserId);
        } catch (ReflectiveOperationException | SecurityException | LinkageError e) {
            clearHeldKey();
        }
    }

    /**
     * PageUp and PageDown scroll 540 px, and Up and Down scroll 120 px only while ctrl or shift is
     * held. A new key sends at once, repeats after 320 ms, then every 110 ms. The order of checks
     * gives PageUp priority over the others.
     */
    private void forwardScrollShortcuts(int browserId) {
        if (!Keyboard.isCreated()) {
            clearHeldKey();
            return;
        }
        // True when either control or either shift key is down.
        boolean shift = Keyboard.isKeyDown(Keyboard.KEY_LCONTROL)
                || Keyboard.isKeyDown(Keyboard.KEY_RCONTROL)
                || Keyboard.isKeyDown(Keyboard.KEY_LSHIFT)
                || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT);
        int key = 0, dy = 0;
        if (Keyboard.isKeyDown(Keyboard.KEY_PRIOR)) {
            key = Keyboard.KEY_PRIOR;
            dy = -PAGE_PIXELS;
        } else if (Keyboard.isKeyDown(Keyboard.KEY_NEXT)) {
            key = Keyboard.KEY_NEXT;
            dy = PAGE_PIXELS;
        } else if (shift && Keyboard.isKeyDown(Keyboard.KEY_UP)) {
            key = Keyboard.KEY_UP;
            dy = -PIXELS_PER_NOTCH;
        } else if (shift && Keyboard.isKeyDown(Keyboard.KEY_DOWN)) {
            key = Keyboard.KEY_DOWN;
            dy = PIXELS_PER_NOTCH;
        }
        // With no key held, the state is reset so the next press counts as new and fires at once.
        if (key == 0) {
            clearHeldKey();
            return;
        }
        long now = System.nanoTime();
        // Trace: a press at t=0 sends and schedules 320 ms. Ticks before that send nothing, and
        // the first tick at or after it sends and schedules +110 ms. Switching keys restarts the
        // cycle.
        if (key != heldScrollKey) {
            heldScrollKey = key;
            nextRepeatAt = now + INITIAL_REPEAT_DELAY_NS;
            AndroidBrowserTransport.scroll(browserId, 0, dy);
        } else if (now >= nextRepeatAt) {
            nextRepeatAt = now + HOLD_REPEAT_NS;
            AndroidBrowserTransport.scroll(browserId, 0, dy);
        }
    }

    private void clearHeldKey() {
        heldScrollKey = 0;
        nextRepeatAt = 0L;
    }

    /**
     * Replaces the home page only when it equals one of two known defaults. If WebDisplays, its
     * instance or its home page is missing, or reflection fails, homeWasSet stays false and the
     * check runs again next tick.
     */
    private void updateHomePage() {
        if (homeWasSet) {
            return;
        }
        try {
            Class<?> webDisplays = Class.forName("net.meltavik.wd.WebDisplays");
            Object wd = webDisplays.getField("INSTANCE").get(null);
            if (wd == null) {
                return;
            }
            Field homePage = webDisplays.getField("homePage");
            String currentHome = (String) homePage.get(wd);
            if (currentHome == null) {
                return;
            }
            if (STOCK_URL.equals(currentHome) || OLD_CHANNEL_URL.equals(currentHome)) {
                homePage.set(wd, GUIDE_URL);
                System.out.println("[Web Droid legacy] New-screen homepage set to " + GUIDE_URL);
            }
            // Only the detected initial default or old generated default is changed.
            // A user's custom URL is never overwritten.
            homeWasSet = true;
        } catch (ReflectiveOperationException | LinkageError ignored) {
        }
    }
}
