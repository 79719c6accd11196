/*
 * Bridges browser objects to an external host process over one loopback TCP connection, using
 * fixed-layout binary messages written with DataOutputStream. The first registration starts a
 * daemon thread that listens on the loopback port and serves one host at a time. For each host it
 * checks a handshake string, replies READY and replays a create message for every registered
 * browser. Outbound commands go through send, which serializes writers under SEND_LOCK and drops
 * messages while no host is connected. The same thread then reads inbound frame messages and hands
 * each 4-byte-per-pixel buffer to the matching browser's renderer.
 */
package ca.solsatra.webdisplayslegacy;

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

/** Binary loopback bridge to the transparent DroidBridge WebView host. */
public final class AndroidBrowserTransport {
    private static final int PORT = 17864;
    /**
     * Upper bound for one frame payload, equal to the largest accepted frame: 1024 × 768 × 4 =
     * 3,145,728 bytes.
     */
    private static final int MAX_FRAME = 3 * 1024 * 1024;
    /**
     * Source of browser ids; it starts at 1 and ids are never reused, so a late frame for a closed
     * id finds no browser.
     */
    private static final AtomicInteger NEXT = new AtomicInteger(1);
    private static final Map<Integer, LegacyBrowser> BROWSERS = new ConcurrentHashMap<>();
    /**
     * Guards writer, connectedSocket and every outbound write, so messages from different threads
     * never interleave on the stream.
     */
    private static final Object SEND_LOCK = new Object();

    /**
     * Null whenever no host has completed the handshake; send reads it under SEND_LOCK and skips
     * the message in that case.
     */
    private static volatile DataOutputStream writer;
    private static volatile Socket connectedSocket;
    private static volatile boolean started;

    /**
     * Callback that writes one message body; send flushes after it returns.
     */
    private interface Writer {
        void write(DataOutputStream out) throws IOException;
    }

    private AndroidBrowserTransport() {}

    /**
     * Starts the listener on first use, then assigns a fresh id; nothing is sent here, so callers
     * follow up with create.
     */
    public static int register(LegacyBrowser browser) {
        start();
        int id = NEXT.getAndIncrement();
        BROWSERS.put(id, browser);
        return id;
    }

    /**
     * The browser is removed before the host is told (opcode 3), so frames arriving afterwards are
     * discarded by the reader loop.
     */
    public static void unregister(int id) {
        BROWSERS.remove(id);
        send(out -> {
            out.writeByte(3);
            out.writeInt(id);
        });
    }

    /**
     * Opcode 1 carries id, URL, width, height and a trailing false flag; it is also replayed for
     * every registered browser when a host connects, so browsers created while disconnected still
     * reach the host.
     */
    public static void create(LegacyBrowser browser) {
        send(out -> {
            out.writeByte(1);
            out.writeInt(browser.getId());
            out.writeUTF(browser.getUrl());
            out.writeInt(browser.getWidth());
            out.writeInt(browser.getHeight());
            out.writeBoolean(false);
        });
    }

    public static void navigate(int id, String url) {
        send(out -> {
            out.writeByte(4);
            out.writeInt(id);
            out.writeUTF(url);
        });
    }

    public static void resize(int id, int width, int height) {
        send(out -> {
            out.writeByte(5);
            out.writeInt(id);
            out.writeInt(width);
            out.writeInt(height);
        });
    }

    public static void js(int id, String script) {
        // writeUTF fails for strings whose encoded form exceeds 65,535 bytes. The character cap is
        // a quick pre-check, and the next line computes the exact modified-UTF-8 size: ASCII other
        // than NUL takes 1 byte, NUL and chars below 0x800 take 2, all others 3. Oversized scripts
        // are dropped rather than failing mid-message.
        if (script == null || script.length() > 64_000) return;
        if (script.chars().map(c -> c != 0 && c < 0x80 ? 1 : c < 0x800 ? 2 : 3).sum() > 65_535) return;
        send(out -> {
            out.writeByte(6);
            out.writeInt(id);
            out.writeUTF(script);
        });
    }

    public static void mouse(int id, byte type, int x, int y, int button) {
        send(out -> {
            out.writeByte(7);
            out.writeInt(id);
            out.writeByte(type);
            out.writeInt(x);
            out.writeInt(y);
            out.writeInt(button);
        });
    }

    /**
     * Opcode 9 sends a zero horizontal delta followed by the vertical delta.
     */
    public static void wheel(int id, int delta) {
        send(out -> {
            out.writeByte(9);
            out.writeInt(id);
            out.writeInt(0);
            out.writeInt(delta);
        });
    }

    public static void key(int id, byte type, int keyCode, int mods, char typed) {
        send(out -> {
            out.writeByte(8);
            out.writeInt(id);
            out.writeByte(type);
            out.writeInt(keyCode);
            out.writeInt(mods);
            out.writeChar(typed);
        });
    }

    /**
     * A failed write closes the connection, which also makes the reader thread's blocking read
     * fail and end that session; the message is lost, not retried.
     */
    private static void send(Writer writerAction) {
        synchronized (SEND_LOCK) {
            DataOutputStream out = writer;
            if (out == null) return;
            try {
                writerAction.write(out);
                out.flush();
            } catch (IOException ignored) {
                closeConnection();
            }
        }
    }

    /**
     * Synchronized with the started flag, so concurrent first registrations launch only one
     * listener thread; as a daemon it does not keep the JVM alive.
     */
    public static synchronized void start() {
        if (started) return;
        started = true;
        Thread thread = new Thread(AndroidBrowserTransport::serverLoop, "WD-Legacy-WebView-Bridge");
        thread.setDaemon(true);
        thread.start();
    }

    private static void serverLoop() {
        // If binding fails, the error is logged and the thread ends; started stays true, so no
        // retry happens.
        try (ServerSocket server = new ServerSocket()) {
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
            System.out.println("[WD Android 1.19.2] Browser transport listening on 127.0.0.1:" + PORT);

            while (true) {
                // The next accept only runs after the current session ends.
                Socket socket = server.accept();
                socket.setTcpNoDelay(true);
                try (Socket ignored = socket;
                     DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                     DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()))) {
                    // The 5-second timeout covers only the handshake; it is lifted to 0, meaning
                    // no timeout, once the host is accepted.
                    socket.setSoTimeout(5_000);
                    // A wrong handshake string just closes this socket through try-with-resources,
                    // and the finally block leaves state alone because connectedSocket is not this
                    // socket.
                    if (!"WDBRIDGE/1".equals(in.readUTF())) continue;
                    // Publishing the writer, sending READY and replaying creates happen in one
                    // lock hold, so no other command can precede READY; create re-enters
                    // SEND_LOCK, which Java monitors allow.
                    synchronized (SEND_LOCK) {
                        closeConnection();
                        connectedSocket = socket;
                        writer = out;
                        out.writeUTF("READY");
                        out.flush();
                        for (LegacyBrowser browser : BROWSERS.values()) create(browser);
                    }
                    socket.setSoTimeout(0);
                    System.out.println("[WD Android 1.19.2] DroidBridge WebView host connected");

                    while (true) {
                        int opcode = in.readUnsignedByte();
                        // Only frame messages (opcode 100) are valid from the host; anything else
                        // ends the session.
                        if (opcode != 100) throw new IOException("Unexpected host opcode " + opcode);
                        int id = in.readInt();
                        int width = in.readInt();
                        int height = in.readInt();
                        int length = in.readInt();
                        // Width and height must fit the same 1024×768 limits the browser clamps
                        // to, and length must equal width × height × 4, computed in long to avoid
                        // int overflow; for example, 512×288 requires exactly 589,824 bytes.
                        if (width < 1 || height < 1 || width > 1024 || height > 768
                                || length > MAX_FRAME || (long) width * height * 4L != length) {
                            throw new IOException("Invalid WebView frame dimensions");
                        }
                        byte[] pixels = new byte[length];
                        in.readFully(pixels);
                        LegacyBrowser browser = BROWSERS.get(id);
                        // Frames for unknown or closed ids are still read fully, which keeps the
                        // stream aligned, and then dropped.
                        if (browser != null) browser.getRenderer().acceptFrame(width, height, pixels);
                    }
                } catch (EOFException | SocketException ignored) {
                    // The host disconnected.
                } catch (IOException e) {
                    System.err.println("[WD Android 1.19.2] WebView host: " + e.getMessage());
                } finally {
                    synchronized (SEND_LOCK) {
                        // State is cleared only if this socket is still the published one.
                        if (connectedSocket == socket) closeConnection();
                    }
                }
            }
        } catch (IOException e) {
            System.err.println("[WD Android 1.19.2] Loopback server failed: " + e);
        }
    }

    /**
     * Callers hold SEND_LOCK; the shared fields are cleared before closing, so send stops using
     * the stream at once.
     */
    private static void closeConnection() {
        Socket socket = connectedSocket;
        writer = null;
        connectedSocket = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
