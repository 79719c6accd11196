package ca.solsatra.webdisplayslegacy;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;

public final class LegacyRenderer {
    private static final int GL_TEXTURE_2D = 0x0DE1, GL_TEXTURE_BINDING_2D = 0x8069, GL_UNPACK_ALIGNMENT = 0x0CF5, GL_UNPACK_ROW_LENGTH = 0x0CF2, GL_UNPACK_SKIP_ROWS = 0x0CF3, GL_UNPACK_SKIP_PIXELS = 0x0CF4, GL_PIXEL_UNPACK_BUFFER = 0x88EC, GL_PIXEL_UNPACK_BUFFER_BINDING = 0x88EF;
    private static final byte[] GUARD = new byte[8192];
    private static final class Frame { final int width, height; final byte[] rgba; Frame(int w,int h,byte[] d){width=w;height=h;rgba=d;} }
    private final AtomicReference<Frame> latest = new AtomicReference<>();
    private int tex, texW, texH; private ByteBuffer staging; private volatile boolean released;
    public void acceptFrame(int w,int h,byte[] d){ if(!released && w>=1&&h>=1&&w<=1024&&h<=768&&d!=null&&(long)w*h*4L==d.length) latest.set(new Frame(w,h,d)); }
    public int getTextureID(){ if(released) return 0; if(tex==0){int prev=GL11.glGetInteger(GL_TEXTURE_BINDING_2D); try{tex=GL11.glGenTextures(); GL11.glBindTexture(GL_TEXTURE_2D,tex); GL11.glTexParameteri(GL_TEXTURE_2D,0x2801,0x2601); GL11.glTexParameteri(GL_TEXTURE_2D,0x2800,0x2601); GL11.glTexParameteri(GL_TEXTURE_2D,0x2802,0x812F); GL11.glTexParameteri(GL_TEXTURE_2D,0x2803,0x812F); byte[] blue=new byte[256*144*4]; for(int i=0;i<blue.length;i+=4){blue[i]=20;blue[i+1]=65;blue[i+2]=80;blue[i+3]=(byte)255;} upload(new Frame(256,144,blue)); } finally { GL11.glBindTexture(GL_TEXTURE_2D,prev);} } Frame f=latest.getAndSet(null); if(f!=null){int prev=GL11.glGetInteger(GL_TEXTURE_BINDING_2D); try{GL11.glBindTexture(GL_TEXTURE_2D,tex); upload(f);} finally{GL11.glBindTexture(GL_TEXTURE_2D,prev);} } return tex; }
    private void upload(Frame f){ int needed=f.rgba.length+GUARD.length; if(staging==null||staging.capacity()<needed) staging=ByteBuffer.allocateDirect(needed); staging.clear(); staging.put(f.rgba); staging.put(GUARD); staging.flip();
        int ua=GL11.glGetInteger(GL_UNPACK_ALIGNMENT), rl=GL11.glGetInteger(GL_UNPACK_ROW_LENGTH), sr=GL11.glGetInteger(GL_UNPACK_SKIP_ROWS), sp=GL11.glGetInteger(GL_UNPACK_SKIP_PIXELS), pb=GL11.glGetInteger(GL_PIXEL_UNPACK_BUFFER_BINDING);
        try{ if(pb!=0)GL15.glBindBuffer(GL_PIXEL_UNPACK_BUFFER,0); GL11.glPixelStorei(GL_UNPACK_ROW_LENGTH,0); GL11.glPixelStorei(GL_UNPACK_SKIP_ROWS,0); GL11.glPixelStorei(GL_UNPACK_SKIP_PIXELS,0); GL11.glPixelStorei(GL_UNPACK_ALIGNMENT,1); if(f.width==texW&&f.height==texH) GL11.glTexSubImage2D(GL_TEXTURE_2D,0,0,0,f.width,f.height,0x1908,0x1401,staging); else {GL11.glTexImage2D(GL_TEXTURE_2D,0,0x1908,f.width,f.height,0,0x1908,0x1401,staging); texW=f.width;texH=f.height;} }
        finally{ GL11.glPixelStorei(GL_UNPACK_ALIGNMENT,ua); GL11.glPixelStorei(GL_UNPACK_SKIP_PIXELS,sp); GL11.glPixelStorei(GL_UNPACK_SKIP_ROWS,sr); GL11.glPixelStorei(GL_UNPACK_ROW_LENGTH,rl); if(pb!=0)GL15.glBindBuffer(GL_PIXEL_UNPACK_BUFFER,pb); }
    }
    public void release(){ released=true; latest.set(null); staging=null; if(tex!=0){GL11.glDeleteTextures(tex); tex=0;} }
}
