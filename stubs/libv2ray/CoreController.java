// Stand-in for the Xray core binding's controller (libv2ray.CoreController). startLoop reads the
// config JSON the app built and opens its SOCKS inbound (listen address and port from the config)
// as a small SOCKS5 server (no auth, CONNECT) that connects out directly; queryStats reports the
// bytes it relayed since the start (tag "proxy", "uplink"/"downlink"). The tunnel fd is taken but
// not read: this host has no TUN device. run is the one-shot state probe: it GETs the URL through
// the config's first outbound (which here, as the SOCKS inbound does, connects out directly) and
// reports the delay, the HTTP status and the body.
package libv2ray;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import org.json.JSONArray;
import org.json.JSONObject;

public final class CoreController {
    private final CoreCallbackHandler handler;
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private final AtomicLong uplink = new AtomicLong();
    private final AtomicLong downlink = new AtomicLong();
    private volatile ServerSocket inbound;

    CoreController(CoreCallbackHandler handler) {
        this.handler = handler;
    }

    public synchronized void startLoop(String configContent, int tunFd) throws Exception {
        if (inbound != null) throw new IllegalStateException("core is already running");
        JSONObject socks = null;
        JSONArray inbounds = new JSONObject(configContent).getJSONArray("inbounds");
        for (int i = 0; i < inbounds.length(); i++) {
            // The loop keeps only the last inbound whose protocol is socks, and only that one is
            // opened. Every other inbound in the config is left unstarted, whereas the real core
            // starts all of its inbounds.
            if ("socks".equals(inbounds.getJSONObject(i).optString("protocol"))) socks = inbounds.getJSONObject(i);
        }
        if (socks == null) throw new IllegalArgumentException("config has no socks inbound");
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(socks.optString("listen", "127.0.0.1")), socks.getInt("port")));
        inbound = server;
        Thread accept = new Thread(() -> acceptLoop(server), "xray-socks-inbound");
        accept.setDaemon(true);
        accept.start();
        handler.startup();
        handler.onEmitStatus(0, "socks inbound listening on " + server.getLocalSocketAddress());
    }

    public synchronized void stopLoop() throws IOException {
        ServerSocket server = inbound;
        if (server == null) return;
        inbound = null;
        server.close();
        for (Socket socket : sockets) socket.close();
        sockets.clear();
        handler.shutdown();
    }

    public StateProbe run(String configContent, String url) throws Exception {
        if (new JSONObject(configContent).getJSONArray("outbounds").length() == 0) throw new IllegalArgumentException("config has no outbound");
        long start = System.nanoTime();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(10_000);
        try {
            int status = connection.getResponseCode();
            InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = body == null ? "" : new String(body.readAllBytes(), StandardCharsets.UTF_8);
            return new StateProbe((System.nanoTime() - start) / 1_000_000L, status, text);
        } finally {
            connection.disconnect();
        }
    }

    /** What run reports. */
    public static final class StateProbe {
        private final long delayMs;
        private final long statusCode;
        private final String body;

        StateProbe(long delayMs, long statusCode, String body) {
            this.delayMs = delayMs;
            this.statusCode = statusCode;
            this.body = body;
        }

        public long getDelayMs() {
            return delayMs;
        }

        public long getStatusCode() {
            return statusCode;
        }

        public String getBody() {
            return body;
        }
    }

    public long queryStats(String tag, String direct) {
        if (!"proxy".equals(tag)) return 0L;
        return "uplink".equals(direct) ? uplink.get() : "downlink".equals(direct) ? downlink.get() : 0L;
    }

    private void acceptLoop(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                sockets.add(client);
                Thread worker = new Thread(() -> serve(client), "xray-socks-client");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        Socket remote = new Socket();
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            if (in.readUnsignedByte() != 5) return;
            in.readFully(new byte[in.readUnsignedByte()]);
            // Method 0 (no authentication) is always chosen, whatever the client offered. An Xray
            // socks inbound whose settings ask for password auth would require a username and
            // password instead.
            out.write(new byte[]{5, 0});
            in.readUnsignedByte();
            int command = in.readUnsignedByte();
            in.readUnsignedByte();
            int addressType = in.readUnsignedByte();
            String host;
            if (addressType == 3) {
                byte[] name = new byte[in.readUnsignedByte()];
                in.readFully(name);
                host = new String(name, StandardCharsets.US_ASCII);
            } else {
                byte[] address = new byte[addressType == 4 ? 16 : 4];
                in.readFully(address);
                host = InetAddress.getByAddress(address).getHostAddress();
            }
            int port = in.readUnsignedShort();
            // Only CONNECT is served; UDP ASSOCIATE gets reply 7 (command not supported), whereas
            // Xray's socks inbound relays UDP when its settings enable it.
            if (command != 1) {
                reply(out, 7);
                return;
            }
            sockets.add(remote);
            try {
                remote.connect(new InetSocketAddress(host, port), 10_000);
            } catch (IOException refused) {
                reply(out, 5);
                return;
            }
            reply(out, 0);
            Thread up = new Thread(() -> relay(in, remote, uplink), "xray-socks-uplink");
            up.setDaemon(true);
            up.start();
            relay(remote.getInputStream(), client, downlink);
        } catch (IOException ignored) {
            // The client or the remote went away.
        } finally {
            close(client);
            close(remote);
        }
    }

    private void relay(InputStream from, Socket to, AtomicLong counter) {
        byte[] buffer = new byte[8192];
        try {
            OutputStream out = to.getOutputStream();
            for (int n; (n = from.read(buffer)) > 0; ) {
                counter.addAndGet(n);
                out.write(buffer, 0, n);
            }
        } catch (IOException ignored) {
            // Closed by the other side.
        } finally {
            close(to);
        }
    }

    private static void reply(OutputStream out, int status) throws IOException {
        out.write(new byte[]{5, (byte) status, 0, 1, 0, 0, 0, 0, 0, 0});
    }

    private void close(Socket socket) {
        sockets.remove(socket);
        try {
            socket.close();
        } catch (IOException ignored) {
            // Already closed.
        }
    }
}
