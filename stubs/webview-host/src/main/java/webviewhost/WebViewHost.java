/*
 * Stand-in for the Android WebView host app (a host, not rebuilt). It connects to the mod's
 * loopback server, greets it, prints every op the game sends as one line, and answers each
 * create, navigate and resize with one frame of that browser's size: a plain fill with the page
 * address drawn on it, so a window that shows the texture shows which page it holds. It renders
 * no web page. Port 17864, or the WEBVIEW_HOST_PORT environment variable.
 */
package webviewhost;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public final class WebViewHost {
    /** Op names and their fields after the op byte: i int, S UTF, b boolean, B byte, c char. */
    private static final Map<Integer, String[]> OPS = Map.of(
            1, new String[] {"create", "id:i", "url:S", "width:i", "height:i", "transparent:b"},
            3, new String[] {"close", "id:i"},
            4, new String[] {"navigate", "id:i", "url:S"},
            5, new String[] {"resize", "id:i", "width:i", "height:i"},
            6, new String[] {"javascript", "id:i", "code:S"},
            7, new String[] {"mouse", "id:i", "type:B", "x:i", "y:i", "button:i"},
            8, new String[] {"key", "id:i", "type:B", "code:i", "mods:i", "char:c"},
            9, new String[] {"wheel", "id:i", "dx:i", "dy:i"},
            10, new String[] {"focus", "id:i", "focused:b"});

    private final Map<Integer, String> urls = new HashMap<>();
    private final Map<Integer, int[]> sizes = new HashMap<>();

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int port = Integer.parseInt(System.getenv().getOrDefault("WEBVIEW_HOST_PORT", "17864"));
        while (true) {
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
                System.out.println("[WebView host] connected to 127.0.0.1:" + port);
                new WebViewHost().serve(socket);
                System.out.println("[WebView host] the game closed the connection");
                return;
            } catch (IOException e) {
                Thread.sleep(1000);
            }
        }
    }

    private void serve(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        out.writeUTF("WDBRIDGE/1");
        out.flush();
        String answer = in.readUTF();
        if (!"READY".equals(answer)) {
            throw new IOException("Unexpected answer " + answer);
        }
        try {
            while (true) {
                int op = in.readUnsignedByte();
                String[] spec = OPS.get(op);
                if (spec == null) {
                    throw new IOException("Unknown op " + op);
                }
                Map<String, Object> fields = new HashMap<>();
                StringBuilder line = new StringBuilder(spec[0]);
                for (int i = 1; i < spec.length; i++) {
                    String name = spec[i].substring(0, spec[i].length() - 2);
                    Object value = switch (spec[i].charAt(spec[i].length() - 1)) {
                        case 'i' -> in.readInt();
                        case 'S' -> in.readUTF();
                        case 'b' -> in.readBoolean();
                        case 'B' -> in.readByte();
                        default -> in.readChar();
                    };
                    fields.put(name, value);
                    line.append(' ').append(name).append('=').append(value instanceof Character c ? (int) c : value);
                }
                System.out.println(line);
                answer(op, fields, out);
            }
        } catch (EOFException closed) {
            // The game closed the connection.
        }
    }

    private void answer(int op, Map<String, Object> fields, DataOutputStream out) throws IOException {
        int id = (Integer) fields.get("id");
        if (op == 3) {
            urls.remove(id);
            sizes.remove(id);
            return;
        }
        if (fields.containsKey("url")) {
            urls.put(id, (String) fields.get("url"));
        }
        if (fields.containsKey("width")) {
            sizes.put(id, new int[] {(Integer) fields.get("width"), (Integer) fields.get("height")});
        }
        if ((op == 1 || op == 4 || op == 5) && sizes.containsKey(id)) {
            int[] size = sizes.get(id);
            byte[] rgba = draw(urls.getOrDefault(id, "about:blank"), size[0], size[1]);
            out.writeByte(100);
            out.writeInt(id);
            out.writeInt(size[0]);
            out.writeInt(size[1]);
            out.writeInt(rgba.length);
            out.write(rgba);
            out.flush();
        }
    }

    /** A fill whose colour follows the address, with the address written across it, as RGBA rows from the top. */
    private static byte[] draw(String url, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((url.hashCode() & 0xff) / 255f, 0.35f, 0.95f));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, Math.min(28, height / 8))));
        g.drawString(url, 8, height / 2);
        g.dispose();
        byte[] rgba = new byte[width * height * 4];
        int[] argb = image.getRGB(0, 0, width, height, null, 0, width);
        for (int i = 0; i < argb.length; i++) {
            rgba[i * 4] = (byte) (argb[i] >> 16);
            rgba[i * 4 + 1] = (byte) (argb[i] >> 8);
            rgba[i * 4 + 2] = (byte) argb[i];
            rgba[i * 4 + 3] = (byte) (argb[i] >>> 24);
        }
        return rgba;
    }
}
