/*
 * Runs a loopback TCP server on one background daemon thread that a separate WebView host process
 * connects to. Browsers register here for an int id, and commands go to the host as binary
 * messages, each starting with an opcode byte, over the one current connection. Frame messages
 * coming back are routed by id to each browser's renderer. A new host that completes the handshake
 * replaces the old one and is sent a create message for every registered browser. Commands sent
 * while no host is connected are dropped, not queued.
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

public final class AndroidBrowserTransport {
    /**
     * MAX_FRAME is 1024*768*4 = 3,145,728 bytes, the size of one RGBA frame at the largest
     * accepted dimensions.
     */
    private static final int PORT = 17864, MAX_FRAME = 1024 * 768 * 4;
    /**
     * Ids start at 1 and only grow, so an id is not reused while the process runs.
     */
    private static final AtomicInteger NEXT = new AtomicInteger(1);
    private static final Map<Integer, LegacyBrowser> BROWSERS = new ConcurrentHashMap<>();
    private static final Object SEND_LOCK = new Object();
    /**
     * writer and connectedSocket change only while SEND_LOCK is held; started makes start() spawn
     * the server thread once.
     */
    private static volatile DataOutputStream writer; private static volatile Socket connectedSocket; private static volatile boolean started;

    private AndroidBrowserTransport() {}
    /**
     * The server is started lazily by the first registration, so an id is handed out even before
     * any host connects; create must still be called separately.
     */
    public static int register(LegacyBrowser browser) { start(); int id = NEXT.getAndIncrement(); BROWSERS.put(id, browser); return id; }
    /**
     * The map entry goes first, so frames that arrive later for this id are read and discarded by
     * the server loop.
     */
    public static void unregister(int id) { BROWSERS.remove(id); send(out -> { out.writeByte(3); out.writeInt(id); }); }
    /**
     * Opcode 1 carries id, url, width, height and a false flag; the server loop replays it for
     * every browser when a host connects.
     */
    public static void create(LegacyBrowser b) { send(out -> { out.writeByte(1); out.writeInt(b.getId()); out.writeUTF(b.getUrl()); out.writeInt(b.getWidth()); out.writeInt(b.getHeight()); out.writeBoolean(false); }); }
    public static void navigate(int id, String url) { send(out -> { out.writeByte(4); out.writeInt(id); out.writeUTF(url); }); }
    public static void resize(int id, int w, int h) { send(out -> { out.writeByte(5); out.writeInt(id); out.writeInt(w); out.writeInt(h); }); }
    /**
     * writeUTF throws when the encoded length passes 65535, so the script is dropped up front. The
     * lambda counts 1 byte for chars 1 to 0x7F, 2 for NUL and up to 0x7FF, and 3 otherwise, as
     * DataOutputStream encodes them. Example: 30,000 'é' chars make 60,000 bytes and are sent;
     * 25,000 CJK chars make 75,000 and are skipped.
     */
    public static void js(int id, String js) { if (js == null || js.length() > 64000 || js.chars().map(c -> c != 0 && c < 0x80 ? 1 : c < 0x800 ? 2 : 3).sum() > 65535) return; send(out -> { out.writeByte(6); out.writeInt(id); out.writeUTF(js); }); }
    public static void mouse(int id, byte action, int x, int y, int button) { send(out -> { out.writeByte(7); out.writeInt(id); out.writeByte(action); out.writeInt(x); out.writeInt(y); out.writeInt(button); }); }
    /**
     * A movement of zero on both axes sends nothing.
     */
    public static void scroll(int id, int dx, int dy) { if (dx == 0 && dy == 0) return; send(out -> { out.writeByte(9); out.writeInt(id); out.writeInt(dx); out.writeInt(dy); }); }
    /**
     * The action byte comes from LegacyBrowser (0 press, 1 release, 2 typed), and the char is
     * written as two bytes.
     */
    public static void key(int id, byte action, int key, int modifiers, char ch) { send(out -> { out.writeByte(8); out.writeInt(id); out.writeByte(action); out.writeInt(key); out.writeInt(modifiers); out.writeChar(ch); }); }

    private interface Writer { void write(DataOutputStream out) throws IOException; }
    /**
     * Each message is written and flushed whole under SEND_LOCK, so concurrent callers never
     * interleave bytes. An IOException closes the connection, after which sends do nothing until a
     * host reconnects.
     */
    private static void send(Writer w) {
        synchronized (SEND_LOCK) { DataOutputStream out = writer; if (out == null) return; try { w.write(out); out.flush(); } catch (IOException e) { closeConnection(); } }
    }

    /**
     * started is never reset, so the thread is not restarted even if the server loop ends after a
     * failed bind.
     */
    public static synchronized void start() {
        if (started) return; started = true;
        Thread t = new Thread(AndroidBrowserTransport::serverLoop, "WD-Legacy-WebView-Bridge"); t.setDaemon(true); t.start();
    }

    private static void serverLoop() {
        try (ServerSocket server = new ServerSocket()) {
            // Binds only to the loopback address on the fixed port; reuse-address allows rebinding
            // the port soon after a restart.
            server.setReuseAddress(true); server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
            System.out.println("[WD Android 1.12.2] Browser transport listening on 127.0.0.1:" + PORT);
            // Hosts are served one at a time, and the next accept happens only after the current
            // connection ends.
            while (true) {
                Socket socket = server.accept(); socket.setTcpNoDelay(true);
                try (Socket s = socket; DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream())); DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()))) {
                    // The 5 s timeout covers only the greeting; a wrong greeting closes the socket
                    // through try-with-resources and the loop waits for the next client.
                    socket.setSoTimeout(5000); if (!"WDBRIDGE/1".equals(in.readUTF())) continue;
                    // Holding the lock keeps any send from slipping between READY and the replayed
                    // create messages. Any earlier host is closed before this one is published.
                    // create takes SEND_LOCK again, which is allowed because Java monitors are
                    // reentrant.
                    synchronized (SEND_LOCK) { closeConnection(); connectedSocket = socket; writer = out; out.writeUTF("READY"); out.flush(); for (LegacyBrowser b : BROWSERS.values()) create(b); }
                    // The timeout is removed so quiet periods between frames do not end the
                    // connection.
                    socket.setSoTimeout(0); System.out.println("[WD Android 1.12.2] DroidBridge WebView host connected");
                    while (true) {
                        // Only opcode 100, a frame, is accepted from the host; any other byte ends
                        // the connection.
                        int op = in.readUnsignedByte(); if (op != 100) throw new IOException("Unexpected host opcode " + op);
                        int id = in.readInt(), w = in.readInt(), h = in.readInt(), len = in.readInt();
                        // The header is checked before the array is allocated. Width must be
                        // 1..1024, height 1..768, and len exactly w*h*4, computed in long to avoid
                        // int overflow. Example: 640x360 requires len 921,600.
                        if (w < 1 || h < 1 || w > 1024 || h > 768 || len > MAX_FRAME || (long) w * h * 4L != len) throw new IOException("Invalid WebView frame dimensions");
                        // Frames for unknown ids are still read in full, which keeps the stream
                        // aligned on the next header.
                        byte[] rgba = new byte[len]; in.readFully(rgba); LegacyBrowser b = BROWSERS.get(id); if (b != null) b.getRenderer().acceptFrame(w, h, rgba);
                    }
                } catch (EOFException | SocketException e) {
                } catch (IOException e) { System.err.println("[WD Android 1.12.2] WebView host: " + e.getMessage()); }
                finally { synchronized (SEND_LOCK) { if (connectedSocket == socket) closeConnection(); } }
            }
        } catch (IOException e) { System.err.println("[WD Android 1.12.2] Loopback server failed: " + e); }
    }
    /**
     * writer is cleared first so sends stop, then closing the socket also unblocks a reader stuck
     * in the server loop. Every shown caller holds SEND_LOCK.
     */
    private static void closeConnection() { Socket s = connectedSocket; writer = null; connectedSocket = null; if (s != null) try { s.close(); } catch (IOException ignored) {} }
}
