/*
 * acceptFrame can be called from any thread, such as the bridge thread. It validates a frame and
 * keeps only the latest one in an atomic slot, so frames arriving faster than rendering overwrite
 * each other. getTextureID must run where a GL context is current. It creates the texture lazily
 * with a placeholder image and then uploads the newest pending frame. Every upload saves and
 * restores the 2D texture binding, the unpack pixel-store settings and the pixel unpack buffer
 * binding, so surrounding render state is unchanged. release marks the renderer disposed and
 * deletes the texture.
 */
package com.elnonia.mcef;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL21;

/** Guards frame lifetime and OpenGL texture upload for MCEF-compatible callers. */
public final class MCEFRenderer {
    /**
     * A looser cap than the bridge's 1024x768 check.
     */
    private static final int MAX_FRAME_DIMENSION = 2048;
    /**
     * Appended after every frame in the staging buffer, so the buffer extends 8192 bytes past the
     * pixel data.
     */
    private static final byte[] UPLOAD_GUARD = new byte[8192];

    private static final class Frame {
        final int width;
        final int height;
        final byte[] rgba;
        Frame(int width, int height, byte[] rgba) {
            this.width = width;
            this.height = height;
            this.rgba = rgba;
        }
    }

    private final AtomicReference<Frame> pending = new AtomicReference<>();
    private int textureId;
    private int texWidth;
    private int texHeight;
    private ByteBuffer stagingBuffer;
    /**
     * Volatile because acceptFrame reads it from a thread other than the one calling release.
     */
    private volatile boolean disposed;

    public void acceptFrame(int width, int height, byte[] rgba) {
        if (disposed || rgba == null || width <= 0 || height <= 0
                || width > MAX_FRAME_DIMENSION || height > MAX_FRAME_DIMENSION) return;
        // The length must match exactly, computed as a long; a 256x144 frame needs 147,456 bytes.
        if (rgba.length != (long) width * height * 4L) return;
        pending.set(new Frame(width, height, rgba));
    }

    public int getTextureID() {
        if (disposed) return 0;
        if (textureId == 0) {
            int previousTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
            textureId = GL11.glGenTextures();
            // If generation fails, 0 is returned and creation is tried again on the next call.
            if (textureId == 0) return 0;
            try {
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureId);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
                // Gives the texture defined content before the first frame and sets texWidth and
                // texHeight to 256x144.
                upload(createPlaceholder());
            } finally {
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, previousTexture);
            }
        }
        // Taking the frame out of the slot means each one is uploaded once.
        Frame newest = pending.getAndSet(null);
        if (newest != null) {
            int previousTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
            try {
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureId);
                upload(newest);
            } finally {
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, previousTexture);
            }
        }
        return textureId;
    }

    private void upload(Frame frame) {
        int allocation = frame.rgba.length + UPLOAD_GUARD.length;
        // The buffer is reused and only grows; a 1024x768 frame needs 3,145,728 + 8192 = 3,153,920
        // bytes.
        if (stagingBuffer == null || stagingBuffer.capacity() < allocation) {
            stagingBuffer = ByteBuffer.allocateDirect(allocation);
        }
        stagingBuffer.clear();
        stagingBuffer.put(frame.rgba);
        stagingBuffer.put(UPLOAD_GUARD);
        // Position goes back to 0 and the limit to the end of the guard bytes, so GL reads from
        // the first pixel.
        stagingBuffer.flip();

        int prevAlignment = GL11.glGetInteger(GL11.GL_UNPACK_ALIGNMENT);
        int prevRowLength = GL11.glGetInteger(GL11.GL_UNPACK_ROW_LENGTH);
        int prevSkipRows = GL11.glGetInteger(GL11.GL_UNPACK_SKIP_ROWS);
        int prevSkipPixels = GL11.glGetInteger(GL11.GL_UNPACK_SKIP_PIXELS);
        int prevPixelBuffer = GL11.glGetInteger(GL21.GL_PIXEL_UNPACK_BUFFER_BINDING);
        try {
            // With no unpack buffer bound, GL reads the staging buffer as client memory instead of
            // treating it as an offset into a buffer object.
            if (prevPixelBuffer != 0) GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, 0);
            GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, 0);
            GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_ROWS, 0);
            GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_PIXELS, 0);
            // Rows are read tightly packed with no skipped pixels or rows.
            GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 1);
            // Same size updates the existing storage in place; otherwise storage is reallocated at
            // the new size and recorded.
            if (frame.width == texWidth && frame.height == texHeight) {
                GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, frame.width, frame.height,
                        GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, stagingBuffer);
            } else {
                GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, frame.width, frame.height,
                        0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, stagingBuffer);
                texWidth = frame.width;
                texHeight = frame.height;
            }
        } finally {
            // Restored in finally so a failed upload still leaves the caller's pixel-store state
            // intact.
            GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, prevAlignment);
            GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_PIXELS, prevSkipPixels);
            GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_ROWS, prevSkipRows);
            GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, prevRowLength);
            if (prevPixelBuffer != 0) GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, prevPixelBuffer);
        }
    }

    /**
     * Builds a 256x144 opaque image with a 5-pixel border and a checkerboard of 24x18 cells. For
     * example, pixel (30, 20) is in cell (1, 1), and the sum 2 is even, so it takes the checker
     * color.
     */
    private static Frame createPlaceholder() {
        int w = 256, h = 144;
        byte[] data = new byte[w * h * 4];
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
            int i = (y * w + x) * 4;
            boolean border = x < 5 || y < 5 || x >= w - 5 || y >= h - 5;
            boolean checker = ((x / 24) + (y / 18)) % 2 == 0;
            data[i] = (byte) (border ? 0x3a : checker ? 0x17 : 0x0f);
            data[i + 1] = (byte) (border ? 0xdc : checker ? 0x84 : 0x46);
            data[i + 2] = (byte) (border ? 0xae : checker ? 0x7d : 0x68);
            data[i + 3] = (byte) 0xff;
        }
        return new Frame(w, h, data);
    }

    /**
     * Clearing pending stops a queued frame from being uploaded. Afterwards acceptFrame ignores
     * frames and getTextureID returns 0. Deleting the texture needs a current GL context.
     */
    public void release() { disposed = true; pending.set(null); stagingBuffer = null; if (textureId != 0) { GL11.glDeleteTextures(textureId); textureId = 0; } }
}
