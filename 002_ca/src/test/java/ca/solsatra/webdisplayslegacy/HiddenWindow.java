package ca.solsatra.webdisplayslegacy;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.util.function.BooleanSupplier;

import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;

/** A hidden 64x64 GLFW window whose GL context is current, for reading textures back. */
public final class HiddenWindow {
    private HiddenWindow() {}

    public static void open() {
        assertTrue(GLFW.glfwInit(), "GLFW needs a display: run under xvfb-run");
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        long window = GLFW.glfwCreateWindow(64, 64, "test", 0, 0);
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
    }

    public static ByteBuffer pixels(int texture, int size) {
        ByteBuffer rgba = BufferUtils.createByteBuffer(size);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, rgba);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        return rgba;
    }

    /** Waits up to 3 s for a frame from the host to reach the texture. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(condition.getAsBoolean());
    }
}
