/*
 * Holds the GL texture for one browser. The transport thread passes complete RGBA frames to
 * acceptFrame, which keeps only the newest in an atomic slot. The render thread's getTextureID
 * creates the texture lazily and uploads the pending frame, so frames that arrive between calls
 * are dropped. tex, texW, texH and staging are touched only by getTextureID, upload and release.
 */
package ca.solsatra.webdisplayslegacy;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL21;

public final class LegacyRenderer {
    /**
     * Zero bytes written after each frame in the staging buffer, as padding past the pixel data.
     */
    private static final byte[] GUARD = new byte[8192];
    private static final class Frame { final int width, height; final byte[] rgba; Frame(int w,int h,byte[] d){width=w;height=h;rgba=d;} }
    private final AtomicReference<Frame> latest = new AtomicReference<>();
    private int tex, texW, texH; private ByteBuffer staging; private volatile boolean released;
    /**
     * Repeats the transport's size checks for any direct caller; frames that arrive after release
     * are ignored.
     */
    public void acceptFrame(int w,int h,byte[] d){ if(!released && w>=1&&h>=1&&w<=1024&&h<=768&&d!=null&&(long)w*h*4L==d.length) latest.set(new Frame(w,h,d)); }
    /**
     * The first call creates a 256x144 placeholder filled with opaque RGB 20,65,80.
     * getAndSet(null) consumes the pending frame, so each frame is uploaded once. The previous
     * binding is restored both times.
     */
    public int getTextureID(){ if(released) return 0; if(tex==0){int prev=GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D); try{tex=GL11.glGenTextures(); GL11.glBindTexture(GL11.GL_TEXTURE_2D,tex); GL11.glTexParameteri(GL11.GL_TEXTURE_2D,GL11.GL_TEXTURE_MIN_FILTER,GL11.GL_LINEAR); GL11.glTexParameteri(GL11.GL_TEXTURE_2D,GL11.GL_TEXTURE_MAG_FILTER,GL11.GL_LINEAR); GL11.glTexParameteri(GL11.GL_TEXTURE_2D,GL11.GL_TEXTURE_WRAP_S,GL12.GL_CLAMP_TO_EDGE); GL11.glTexParameteri(GL11.GL_TEXTURE_2D,GL11.GL_TEXTURE_WRAP_T,GL12.GL_CLAMP_TO_EDGE); byte[] blue=new byte[256*144*4]; for(int i=0;i<blue.length;i+=4){blue[i]=20;blue[i+1]=65;blue[i+2]=80;blue[i+3]=(byte)255;} upload(new Frame(256,144,blue)); } finally { GL11.glBindTexture(GL11.GL_TEXTURE_2D,prev);} } Frame f=latest.getAndSet(null); if(f!=null){int prev=GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D); try{GL11.glBindTexture(GL11.GL_TEXTURE_2D,tex); upload(f);} finally{GL11.glBindTexture(GL11.GL_TEXTURE_2D,prev);} } return tex; }
    /**
     * The direct buffer is reused and only replaced when frame plus guard no longer fit; 1024x768
     * needs 3,145,728 + 8192 = 3,153,920 bytes.
     */
    private void upload(Frame f){ int needed=f.rgba.length+GUARD.length; if(staging==null||staging.capacity()<needed) staging=ByteBuffer.allocateDirect(needed); staging.clear(); staging.put(f.rgba); staging.put(GUARD); staging.flip();
        // The unpack state is saved and restored in finally. With an unpack buffer bound, GL would
        // read the data argument as an offset into that buffer, so it is unbound. Alignment 1 and
        // row length 0 make rows tightly packed at w*4 bytes.
        int ua=GL11.glGetInteger(GL11.GL_UNPACK_ALIGNMENT), rl=GL11.glGetInteger(GL11.GL_UNPACK_ROW_LENGTH), sr=GL11.glGetInteger(GL11.GL_UNPACK_SKIP_ROWS), sp=GL11.glGetInteger(GL11.GL_UNPACK_SKIP_PIXELS), pb=GL11.glGetInteger(GL21.GL_PIXEL_UNPACK_BUFFER_BINDING);
        // A frame of the current size updates in place; any other size reallocates and records the
        // new size. Example: after the 256x144 placeholder, a 512x288 frame takes the reallocating
        // path.
        try{ if(pb!=0)GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER,0); GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH,0); GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_ROWS,0); GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_PIXELS,0); GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT,1); if(f.width==texW&&f.height==texH) GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D,0,0,0,f.width,f.height,GL11.GL_RGBA,GL11.GL_UNSIGNED_BYTE,staging); else {GL11.glTexImage2D(GL11.GL_TEXTURE_2D,0,GL11.GL_RGBA,f.width,f.height,0,GL11.GL_RGBA,GL11.GL_UNSIGNED_BYTE,staging); texW=f.width;texH=f.height;} }
        finally{ GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT,ua); GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_PIXELS,sp); GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_ROWS,sr); GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH,rl); if(pb!=0)GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER,pb); }
    }
    /**
     * After release, getTextureID returns 0 and does not recreate the texture; glDeleteTextures
     * runs on the calling thread.
     */
    public void release(){ released=true; latest.set(null); staging=null; if(tex!=0){GL11.glDeleteTextures(tex); tex=0;} }
}
