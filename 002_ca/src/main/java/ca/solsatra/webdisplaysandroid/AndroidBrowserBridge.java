/*
 * Runs a loopback TCP server and speaks a binary protocol with one WebView host at a time.
 * Browsers register here for integer ids, and each command method writes an opcode byte and its
 * fields through send, which drops the message when no host is connected. A daemon thread accepts
 * a host and checks its handshake, then replies READY and replays create for every registered
 * browser. It then reads frame messages and passes each RGBA buffer to the matching browser's
 * renderer. The writer and connectedSocket fields are shared between callers and that thread, and
 * they are only changed while SEND_LOCK is held.
 */
package ca.solsatra.webdisplaysandroid;

import com.elnonia.mcef.MCEFBrowser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** Binary loopback transport to the Android WebView host. Do not expose externally. */
public final class AndroidBrowserBridge {
    private static final int PORT = 17864;
    /**
     * Largest frame payload in bytes, 1024 * 768 * 4 = 3,145,728, matching the width and height
     * caps checked in serverLoop.
     */
    private static final int MAX_FRAME = 1024 * 768 * 4;
    /**
     * Ids start at 1, so a browser's default bridgeId of 0 never matches a registered entry.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final Map<Integer, MCEFBrowser> BROWSERS = new ConcurrentHashMap<>();
    private static final Object SEND_LOCK = new Object();
    private static volatile DataOutputStream writer;
    private static volatile Socket connectedSocket;
    private static volatile boolean started;

    private AndroidBrowserBridge() {}

    /**
     * Starts the server on first use, since start returns at once after the first call. The
     * browser is stored before MCEFBrowser sends its create, so a host that connects later still
     * gets it through the replay.
     */
    public static int register(MCEFBrowser b) {
        start();
        int id = NEXT_ID.getAndIncrement();
        BROWSERS.put(id, b);
        return id;
    }

    /**
     * Removing the entry first means frames that still arrive for this id are read and discarded
     * by serverLoop.
     */
    public static void unregister(int id) {
        BROWSERS.remove(id);
        send(s -> { s.writeByte(3); s.writeInt(id); });
    }

    /**
     * Opcode 1 carries the id, the URL in modified UTF-8, the width, the height and the
     * transparency flag, in that order.
     */
    public static void create(MCEFBrowser b) {
        send(s -> { s.writeByte(1); s.writeInt(b.getBridgeId()); s.writeUTF(b.getUrl());
            s.writeInt(b.getWidth()); s.writeInt(b.getHeight()); s.writeBoolean(b.isTransparent()); });
    }

    public static void navigate(int id, String url) {
        send(s -> { s.writeByte(4); s.writeInt(id); s.writeUTF(url == null ? "about:blank" : url); });
    }

    public static void resize(int id, int w, int h) {
        send(s -> { s.writeByte(5); s.writeInt(id); s.writeInt(w); s.writeInt(h); });
    }

    public static void js(int id, String script) {
        // Null scripts and scripts over 128000 chars are dropped, and longer ones are cut to 65000
        // chars.
        if (script == null || script.length() > 128000) return;
        String code = script.length() > 65000 ? script.substring(0, 65000) : script;
        // Computes the modified UTF-8 length that writeUTF would produce: 1 byte for nonzero
        // ASCII, 2 for NUL and chars below 0x800, and 3 otherwise. Over 65535 bytes the script is
        // skipped here instead of making writeUTF throw and close the connection. For example,
        // 40000 copies of 'é' need 80000 bytes and are skipped.
        if (code.chars().map(c -> c != 0 && c < 0x80 ? 1 : c < 0x800 ? 2 : 3).sum() > 65535) return;
        send(s -> { s.writeByte(6); s.writeInt(id); s.writeUTF(code); });
    }

    public static void mouse(int id, byte type, int x, int y, int btn) {
        send(s -> { s.writeByte(7); s.writeInt(id); s.writeByte(type); s.writeInt(x); s.writeInt(y); s.writeInt(btn); });
    }

    public static void key(int id, byte type, int code, int mods, char c) {
        send(s -> { s.writeByte(8); s.writeInt(id); s.writeByte(type); s.writeInt(code); s.writeInt(mods); s.writeChar(c); });
    }

    public static void wheel(int id, int dx, int dy) {
        send(s -> { s.writeByte(9); s.writeInt(id); s.writeInt(dx); s.writeInt(dy); });
    }

    public static void focus(int id, boolean focused) {
        send(s -> { s.writeByte(10); s.writeInt(id); s.writeBoolean(focused); });
    }

    /**
     * Lets the command lambdas throw IOException from their stream writes.
     */
    private interface Writer { void write(DataOutputStream s) throws IOException; }

    /**
     * Holding SEND_LOCK for the whole message keeps fields from concurrent callers from
     * interleaving. Flushing is needed because the stream is buffered. Messages sent while no host
     * is connected are lost, not queued, and any write failure closes the connection.
     */
    private static void send(Writer w) {
        synchronized (SEND_LOCK) {
            DataOutputStream s = writer;
            if (s == null) return;
            try {
                w.write(s);
                s.flush();
            } catch (IOException e) {
                closeConnection();
            }
        }
    }

    /**
     * The synchronized flag check ensures only one server thread. started stays true even if
     * binding later fails, so there is no retry.
     */
    public static synchronized void start() {
        if (started) return;
        started = true;
        Thread t = new Thread(AndroidBrowserBridge::serverLoop, "WD-Android-WebView-Bridge");
        t.setDaemon(true);
        t.start();
    }

    private static void serverLoop() {
        try (ServerSocket server = new ServerSocket()) {
            // Must be set before bind so the port can be rebound while an old connection lingers.
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
            System.out.println("[WD Android Bridge] Browser transport listening on localhost:" + PORT + " (WebView host required)");
            while (true) {
                Socket client = server.accept();
                client.setTcpNoDelay(true);
                try (client;
                     DataInputStream in = new DataInputStream(new BufferedInputStream(client.getInputStream()));
                     DataOutputStream out = new DataOutputStream(new BufferedOutputStream(client.getOutputStream()))) {
                    // The 5 second timeout covers only the handshake read, and a timeout is logged
                    // as an IOException below.
                    client.setSoTimeout(5000);
                    // A wrong handshake leaves the try block, which closes this client. The
                    // finally block leaves connectedSocket alone because this client never became
                    // the current one.
                    if (!"WDBRIDGE/1".equals(in.readUTF())) continue;
                    // Sending READY and the replayed creates under the lock keeps other commands
                    // from reaching the host before them. The nested send calls work because Java
                    // monitors are reentrant.
                    synchronized (SEND_LOCK) {
                        closeConnection();
                        connectedSocket = client;
                        writer = out;
                        out.writeUTF("READY");
                        out.flush();
                        for (MCEFBrowser b : BROWSERS.values()) create(b);
                    }
                    // Zero means reads block without limit, so a host that sends no frames is not
                    // dropped.
                    client.setSoTimeout(0);
                    System.out.println("[WD Android Bridge] WebView host connected");
                    while (true) {
                        int type = in.readUnsignedByte();
                        // Opcode 100, a frame, is the only message the host may send; anything
                        // else ends the connection.
                        if (type != 100) throw new IOException("Unexpected host message " + type);
                        int id = in.readInt(), w = in.readInt(), h = in.readInt(), len = in.readInt();
                        // The length must equal w * h * 4, computed as a long, before any buffer
                        // is allocated; for example 800x600 requires exactly 1,920,000 bytes.
                        if (w < 1 || h < 1 || w > 1024 || h > 768 || (long) w * h * 4L != len || len > MAX_FRAME) {
                            throw new IOException("Invalid frame dimensions");
                        }
                        byte[] rgba = new byte[len];
                        in.readFully(rgba);
                        // Frames for unknown ids are still read in full, which keeps the stream
                        // aligned on the next message.
                        MCEFBrowser b = BROWSERS.get(id);
                        if (b != null) b.getRenderer().acceptFrame(w, h, rgba);
                    }
                } catch (EOFException | SocketException ignored) {
                } catch (IOException e) {
                    System.err.println("[WD Android Bridge] Host connection: " + e.getMessage());
                } finally {
                    synchronized (SEND_LOCK) {
                        // Closes only if this client is still current, so a connection installed
                        // meanwhile is kept.
                        if (connectedSocket == client) closeConnection();
                    }
                }
            }
        } catch (IOException e) {
            System.err.println("[WD Android Bridge] Cannot bind loopback server: " + e);
        }
    }

    /**
     * Callers hold SEND_LOCK. Clearing writer makes later sends drop, and closing the socket makes
     * a blocked read on the server thread fail and end that connection.
     */
    private static void closeConnection() {
        Socket s = connectedSocket;
        writer = null;
        connectedSocket = null;
        if (s != null) try { s.close(); } catch (IOException ignored) {}
    }
}
