/*
 * Stand-in for Minecraft and Forge 1.18.2-1.20.1 and WebDisplays (hosts, not rebuilt): starts one
 * of 002_ca's parts as they do. "forgecef URL" and "mcef URL" show one browser in a GLFW window and
 * forward its input; "mixins" builds a small world and calls each mixin handler as the Mixin
 * runtime would once woven.
 */
package example;

import ca.solsatra.webdisplaysandroid.AndroidBridgeMod;
import ca.solsatra.webdisplaysandroid.McefModEntry;
import ca.solsatra.webdisplayslegacy.ForgeCefMod;
import ca.solsatra.webdisplayslegacy.mixin.WebDroidKeyboardHalfMixin;
import ca.solsatra.webdisplayslegacy.mixin.WebDroidKeyboardLinkMixin;
import ca.solsatra.webdisplayslegacy.mixin.WebDroidLinkerMixin;

import com.elnonia.mcef.MCEF;
import com.elnonia.mcef.MCEFBrowser;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Method;
import java.util.Arrays;

import net.meltavik.wd.WebDisplays;
import net.meltavik.wd.block.BlockKeyboardLeft;
import net.meltavik.wd.block.BlockKeyboardRight;
import net.meltavik.wd.block.BlockScreen;
import net.meltavik.wd.config.CommonConfig;
import net.meltavik.wd.entity.TileEntityKeyboard;
import net.meltavik.wd.entity.TileEntityScreen;
import net.meltavik.wd.utilities.BlockSide;
import net.meltavik.wd.utilities.Vector3i;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.cef.browser.CefBrowserOsr;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;

public final class Minecraft120 {
    private static final int WIDTH = 1024;
    private static final int HEIGHT = 576;

    public static void main(String[] args) throws Exception {
        String url = args.length > 1 ? args[1] : "https://example.org/";
        switch (args.length > 0 ? args[0] : "") {
            case "forgecef" -> forgeCef(url);
            case "mcef" -> mcef(url);
            case "mixins" -> mixins();
            default -> System.err.println("Usage: forgecef URL | mcef URL | mixins");
        }
    }

    /** 1.19.2: Forge builds ForgeCefMod, posts client setup and runs the queued work; WebDisplays' proxy opens the browser. */
    private static void forgeCef(String url) {
        long window = window("forgecef " + url);
        CommonConfig.Browser.homepage = "mod://webdisplays/main.html";
        ClientProxy proxy = new ClientProxy(url);
        WebDisplays.PROXY = proxy;
        new ForgeCefMod();
        FMLClientSetupEvent setup = new FMLClientSetupEvent();
        FMLJavaModLoadingContext.get().getModEventBus().post(setup);
        // The queued work runs here through a direct call right after the post. In Forge, work
        // queued with enqueueWork during setup is run by the loader itself, not by the caller.
        setup.runQueuedWork();
        CefBrowserOsr browser = (CefBrowserOsr) proxy.browser;
        // X11 key codes less 8 are the PC scan codes that LWJGL 2's key codes, which WebDisplays passes, follow for the main keys.
        GLFW.glfwSetKeyCallback(window, (w, key, scancode, action, mods) -> {
            if (action == GLFW.GLFW_PRESS) {
                browser.injectKeyPressedByKeyCode(scancode - 8, (char) 0, mods);
            } else if (action == GLFW.GLFW_RELEASE) {
                browser.injectKeyReleasedByKeyCode(scancode - 8, (char) 0, mods);
            }
        });
        GLFW.glfwSetCharCallback(window, (w, codepoint) -> browser.injectKeyTyped(codepoint, 0));
        GLFW.glfwSetCursorPosCallback(window, (w, x, y) -> browser.injectMouseMove(browserX(x), browserY(y), 0, false));
        GLFW.glfwSetMouseButtonCallback(window, (w, button, action, mods) -> {
            int[] at = cursor(window);
            browser.injectMouseButton(at[0], at[1], mods, button, action == GLFW.GLFW_PRESS, 1);
        });
        GLFW.glfwSetScrollCallback(window, (w, dx, dy) -> {
            int[] at = cursor(window);
            browser.injectMouseWheel(at[0], at[1], 0, 0, (int) Math.round(-dy * 120));
        });
        while (!GLFW.glfwWindowShouldClose(window)) {
            GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
            browser.draw(new PoseStack(), 0, 0, WIDTH, HEIGHT);
            frame(window);
        }
        browser.close();
    }

    /** 1.20.1: both mods start; WebDisplays opens its browser from MCEF's init callback and draws the renderer's texture. */
    private static void mcef(String url) {
        long window = window("mcef " + url);
        new AndroidBridgeMod();
        new McefModEntry();
        MCEFBrowser[] opened = new MCEFBrowser[1];
        MCEF.scheduleForInit(success -> opened[0] = MCEF.createBrowser(url, false));
        MCEFBrowser browser = opened[0];
        browser.setFocus(true);
        GLFW.glfwSetWindowFocusCallback(window, (w, focused) -> browser.setFocus(focused));
        GLFW.glfwSetKeyCallback(window, (w, key, scancode, action, mods) -> {
            if (action == GLFW.GLFW_PRESS) {
                browser.sendKeyPress(key, scancode, mods);
            } else if (action == GLFW.GLFW_RELEASE) {
                browser.sendKeyRelease(key, scancode, mods);
            }
        });
        GLFW.glfwSetCharCallback(window, (w, codepoint) -> browser.sendKeyTyped((char) codepoint, 0));
        GLFW.glfwSetCursorPosCallback(window, (w, x, y) -> browser.sendMouseMove(browserX(x), browserY(y)));
        GLFW.glfwSetMouseButtonCallback(window, (w, button, action, mods) -> {
            int[] at = cursor(window);
            if (action == GLFW.GLFW_PRESS) {
                browser.sendMousePress(at[0], at[1], button);
            } else {
                browser.sendMouseRelease(at[0], at[1], button);
            }
        });
        GLFW.glfwSetScrollCallback(window, (w, dx, dy) -> {
            int[] at = cursor(window);
            browser.sendMouseWheel(at[0], at[1], -dy * 120, 0);
        });
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        while (!GLFW.glfwWindowShouldClose(window)) {
            GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, browser.getRenderer().getTextureID());
            GL11.glBegin(GL11.GL_QUADS);
            GL11.glTexCoord2d(0, 0);
            GL11.glVertex2d(0, 0);
            GL11.glTexCoord2d(1, 0);
            GL11.glVertex2d(WIDTH, 0);
            GL11.glTexCoord2d(1, 1);
            GL11.glVertex2d(WIDTH, HEIGHT);
            GL11.glTexCoord2d(0, 1);
            GL11.glVertex2d(0, HEIGHT);
            GL11.glEnd();
            frame(window);
        }
        browser.close(true);
    }

    private static long window(String title) {
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not start: is there a display?");
        }
        long window = GLFW.glfwCreateWindow(WIDTH, HEIGHT, "Minecraft stand-in: " + title, 0, 0);
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glOrtho(0, WIDTH, HEIGHT, 0, -1, 1);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        return window;
    }

    private static void frame(long window) {
        GLFW.glfwSwapBuffers(window);
        GLFW.glfwPollEvents();
    }

    private static int browserX(double x) {
        return (int) (x * 512 / WIDTH);
    }

    private static int browserY(double y) {
        return (int) (y * 288 / HEIGHT);
    }

    private static int[] cursor(long window) {
        double[] x = new double[1];
        double[] y = new double[1];
        GLFW.glfwGetCursorPos(window, x, y);
        return new int[] {browserX(x[0]), browserY(y[0])};
    }

    /** 1.18.2: a powered screen, a keyboard's two halves and a screen whose origin lookup fails; each handler called as woven. */
    private static void mixins() throws Exception {
        Level level = new Level();
        BlockPos right = new BlockPos(0, 64, 0);
        BlockPos left = new BlockPos(1, 64, 0);
        level.place(right, new BlockState(new BlockKeyboardRight()).with(BlockKeyboardRight.facing, Direction.NORTH), null);
        level.place(left, new BlockState(new BlockKeyboardLeft()).with(BlockKeyboardLeft.facing, Direction.NORTH), new TileEntityKeyboard());
        // A 3 by 2 screen powered on its south face, origin 0,70,5; and a row of six screen blocks from 10,70,5 whose screen starts at its third.
        for (int x = 0; x < 16; x = x == 2 ? 10 : x + 1) {
            for (int y = 70; y < (x < 3 ? 72 : 71); y++) {
                level.place(new BlockPos(x, y, 5), new BlockState(new BlockScreen()), null);
            }
        }
        TileEntityScreen screen = new TileEntityScreen(new BlockPos(0, 70, 5));
        screen.addScreen(BlockSide.SOUTH, 3, 2);
        level.place(new BlockPos(0, 70, 5), new BlockState(new BlockScreen()), screen);
        TileEntityScreen farScreen = new TileEntityScreen(new BlockPos(12, 70, 5));
        farScreen.addScreen(BlockSide.SOUTH, 4, 1);
        level.place(new BlockPos(12, 70, 5), new BlockState(new BlockScreen()), farScreen);

        Object entity = handler(new WebDroidKeyboardHalfMixin() { }, "webDroid$getLeftHalfKeyboard", level, right);
        System.out.println("right half " + right + " -> keyboard entity " + entity + ", the left half's: " + (entity == level.m_7702_(left)));
        Object linked = handler(new WebDroidKeyboardLinkMixin() { }, "webDroid$retryRightKeyboardLink", new BlockKeyboardRight(), level, right,
                level.m_8055_(right), new Vector3i(0, 70, 5), BlockSide.SOUTH);
        System.out.println("right half linked through its left half: " + linked + ", keyboard linked to " + ((TileEntityKeyboard) entity).linkedScreen);
        Object face = handler(new WebDroidLinkerMixin() { }, "webDroid$useActualPoweredFace", new UseOnContext(level, new BlockPos(1, 70, 5), Direction.NORTH));
        System.out.println("clicked face NORTH of 1,70,5 -> " + face);
        Vector3i origin = new Vector3i(14, 70, 5);
        handler(new WebDroidLinkerMixin() { }, "webDroid$resolvePoweredOrigin", level, origin, BlockSide.SOUTH, null);
        System.out.println("origin of 14,70,5 -> " + origin.x + "," + origin.y + "," + origin.z);
    }

    private static Object handler(Object mixin, String name, Object... args) throws Exception {
        // The handler is called by reflection on an anonymous subclass, not woven into its target
        // class as Mixin does. getSuperclass reaches the mixin class because the subclass declares
        // no methods. The first method with the name is taken, so overloads are not told apart.
        Method method = Arrays.stream(mixin.getClass().getSuperclass().getDeclaredMethods())
                .filter(m -> m.getName().equals(name)).findFirst().orElseThrow();
        method.setAccessible(true);
        return method.invoke(mixin, args);
    }
}
