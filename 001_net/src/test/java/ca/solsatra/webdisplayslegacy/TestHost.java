package ca.solsatra.webdisplayslegacy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/** A test socket that greets a mod's loopback server as the WebView host does, and reads each op it sends as a list. */
public final class TestHost implements AutoCloseable {
    /** The fields after the op byte, by op: i int, S UTF, b boolean, B byte, c char. */
    private static final String[] FIELDS = {null, "iSiib", null, "i", "iS", "iii", "iS", "iBiii", "iBiic", "iii", "ib"};
    public final Socket socket;
    public final DataInputStream in;
    public final DataOutputStream out;

    public TestHost(String greeting) throws Exception {
        Socket s = null;
        for (int tries = 0; s == null; tries++) {
            try {
                s = new Socket(InetAddress.getLoopbackAddress(), 17864);
            } catch (IOException e) {
                if (tries > 50) throw e;
                Thread.sleep(100);
            }
        }
        socket = s;
        socket.setSoTimeout(5000);
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = new DataOutputStream(socket.getOutputStream());
        out.writeUTF(greeting);
    }

    /** Connects, greets and reads the mod's READY. */
    public static TestHost connect() throws Exception {
        TestHost host = new TestHost("WDBRIDGE/1");
        assertEquals("READY", host.in.readUTF());
        return host;
    }

    public List<Object> next() throws IOException {
        List<Object> op = new ArrayList<>();
        int code = in.readUnsignedByte();
        op.add(code);
        for (char f : FIELDS[code].toCharArray())
            op.add(f == 'i' ? (Object) in.readInt() : f == 'S' ? in.readUTF() : f == 'b' ? in.readBoolean() : f == 'B' ? (Object) (int) in.readByte() : in.readChar());
        return op;
    }

    /** The next op for browser id, passing over those for others (re-announced browsers). */
    public List<Object> next(int id) throws IOException {
        List<Object> op;
        do op = next(); while (!op.get(1).equals(id));
        return op;
    }

    /** Nothing more arrives within a short wait. */
    public void assertQuiet() throws IOException {
        socket.setSoTimeout(300);
        assertThrows(SocketTimeoutException.class, in::readUnsignedByte);
        socket.setSoTimeout(5000);
    }

    public void frame(int id, int width, int height, byte[] rgba) throws IOException {
        out.writeByte(100);
        out.writeInt(id);
        out.writeInt(width);
        out.writeInt(height);
        out.writeInt(rgba.length);
        out.write(rgba);
        out.flush();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
