/* Stand-in for Minecraft 1.12.2, Forge 1.12.2 and WebDisplays (hosts, not rebuilt): starts 001_net as they do and shows one browser, in WebDisplays' keyboard screen, in an LWJGL 2 window. */
package example;

import java.lang.reflect.Method;

import ca.solsatra.webdisplayslegacy.McefForgeMod;
import net.meltavik.mcef.api.IBrowser;
import net.meltavik.mcef.api.IDisplayHandler;
import net.meltavik.mcef.api.MCEFApi;
import net.meltavik.wd.WebDisplays;
import net.meltavik.wd.client.gui.GuiKeyboard;
import net.meltavik.wd.entity.TileEntityScreen;
import net.meltavik.wd.utilities.BlockSide;
import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;

public final class Minecraft1122 {
    private static final int W = 1024, H = 576;

    public static void main(String[] args) throws Exception {
        String url = args.length > 0 ? args[0] : "https://example.org/";
        Display.setDisplayMode(new DisplayMode(W, H)); Display.setTitle("Minecraft 1.12.2 stand-in: " + url); Display.create();
        // Forge: build the mod and send it FMLInitializationEvent.
        McefForgeMod mod = new McefForgeMod();
        // Only FMLInitializationEvent handlers are called here. Forge also sends other lifecycle
        // events, such as FMLPreInitializationEvent and FMLPostInitializationEvent, before and
        // after it.
        for (Method m : McefForgeMod.class.getMethods()) if (m.isAnnotationPresent(Mod.EventHandler.class) && m.getParameterTypes()[0] == FMLInitializationEvent.class) m.invoke(mod, new FMLInitializationEvent());
        // WebDisplays: its stock home page, the API, a display handler, and a browser in a screen whose keyboard GUI is open.
        WebDisplays.INSTANCE.homePage = "mod://webdisplays/main.html";
        MCEFApi.getAPI().registerDisplayHandler(new IDisplayHandler() {
            @Override public void onAddressChange(IBrowser b, String u) { System.out.println("[WebDisplays] address changed: " + u); }
            @Override public void onTitleChange(IBrowser b, String t) {}
            @Override public void onTooltip(IBrowser b, String t) {}
            @Override public void onStatusMessage(IBrowser b, String v) {}
        });
        IBrowser browser = MCEFApi.getAPI().createBrowser(url);
        TileEntityScreen tes = new TileEntityScreen(); tes.addScreen(BlockSide.NORTH).browser = browser;
        Minecraft.func_71410_x().field_71462_r = new GuiKeyboard(tes, BlockSide.NORTH);
        GL11.glMatrixMode(GL11.GL_PROJECTION); GL11.glOrtho(0, W, H, 0, -1, 1); GL11.glMatrixMode(GL11.GL_MODELVIEW);
        while (!Display.isCloseRequested()) {
            // Only the END phase of the client tick is posted here, whereas Forge posts both START
            // and END each tick.
            FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            while (Keyboard.next()) {
                int key = Keyboard.getEventKey(); char c = Keyboard.getEventCharacter();
                if (!Keyboard.getEventKeyState()) browser.injectKeyReleasedByKeyCode(key, c, 0);
                else { browser.injectKeyPressedByKeyCode(key, c, 0); if (c != 0) browser.injectKeyTyped(c, 0); }
            }
            while (Mouse.next()) {
                int x = Mouse.getEventX() * 512 / W, y = (H - Mouse.getEventY()) * 288 / H;
                if (Mouse.getEventButton() >= 0) browser.injectMouseButton(x, y, 0, Mouse.getEventButton(), Mouse.getEventButtonState(), 1);
                else browser.injectMouseMove(x, y, 0, false);
            }
            GL11.glClear(GL11.GL_COLOR_BUFFER_BIT); browser.draw(0, 0, W, H); Display.update(); Display.sync(60);
        }
        browser.close(); Display.destroy();
    }
}
