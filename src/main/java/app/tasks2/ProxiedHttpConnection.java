/*
 * HttpURLConnection that sends a plain HTTP/1.1 GET over a raw socket routed through the given
 * Proxy and reads only the status code. connect, getResponseCode and fetchStatusCode all share one
 * path. That path writes the request, parses the status line and caches the code, so later calls
 * return it without further network traffic. disconnect closes the socket that path opened;
 * response headers and body are never read.
 */
package app.tasks2;

import app.dispatch3.ErrorReporter;
import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ProxiedHttpConnection extends HttpURLConnection {
    public final Proxy proxy;

    /**
     * Assigned when fetchStatusCode opens the socket, and set back to null by disconnect.
     */
    public Socket socket;
    /**
     * Null until a status line parses successfully; after that, fetchStatusCode returns this value
     * with no network I/O.
     */
    public Integer cachedStatus;

    @Override
    public final void disconnect() {
        try {
            Socket socket = this.socket;
            if (socket != null) {
                socket.close();
            }
            this.socket = null;
        } catch (Throwable err) {
            // Rethrows the exception from close without wrapping it, since disconnect cannot
            // declare checked exceptions.
            throw sneakyThrow(err);
        }
    }

    @Override
    public final void connect() throws IOException {
        // connect performs the whole request, so calling connect and then getResponseCode sends
        // only one request because of the cache.
        fetchStatusCode();
    }

    @Override
    public final int getResponseCode() throws IOException {
        return fetchStatusCode();
    }

    @Override
    public final boolean usingProxy() {
        return this.proxy.type() != Proxy.Type.DIRECT;
    }

    public final int fetchStatusCode() throws IOException {
        Integer statusCodeCache;
        Number codeNum = this.cachedStatus;
        if (codeNum != null) {
            return codeNum.intValue();
        }
        // The protocol check ignores case. https or any other scheme is rejected through
        // ErrorReporter, and 0 is returned if that call comes back.
        boolean isHttp = StringsKt.equals(this.url.getProtocol(), "http", true);
        if (!isHttp) {
            ErrorReporter.failRequirement("State endpoint must use HTTP");
            return 0;
        }
        Integer port = this.url.getPort();
        // URL.getPort returns -1 when the URL names no port. That value and 0 fall back to the
        // URL's default port, then to 80.
        if (port <= 0) {
            port = null;
        }
        if (port == null) {
            int def = this.url.getDefaultPort();
            port = def > 0 ? def : null;
            if (port == null) {
                port = 80;
            }
        }
        String path = this.url.getFile();
        // getFile includes any query string. An empty path becomes "/" so the request line stays
        // well formed.
        if (StringsKt.isBlank(path)) {
            path = "/";
        }
        // Port 80 is left out of the Host header. For example, host h on port 8080 gives "h:8080".
        String hostHeader = port == 80 ?
                this.url.getHost() :
                this.url.getHost() + ":" + port;

        Socket io = new Socket(this.proxy);
        // The socket is stored before connecting, so disconnect can still close it if connect
        // throws.
        this.socket = io;
        // The connect and read timeouts are the values the caller set on this connection
        // beforehand.
        io.connect(new InetSocketAddress(this.url.getHost(), port), this.getConnectTimeout());
        io.setSoTimeout(this.getReadTimeout());

        OutputStream outStream = io.getOutputStream();
        outStream.getClass();
        OutputStreamWriter out = new OutputStreamWriter(outStream, Charsets.UTF_8);
        BufferedWriter writer = new BufferedWriter(out, 8192);
        {
            writer.write("GET " + path + " HTTP/1.1\r\n");
            writer.write("Host: " + hostHeader + "\r\n");
            // Connection: close asks the server to close the connection after responding, since
            // only one line of the reply is read.
            writer.write("Connection: close\r\n\r\n");
            writer.flush();
        }

        InputStream inStream = io.getInputStream();
        inStream.getClass();
        InputStreamReader streamReader = new InputStreamReader(inStream, Charsets.UTF_8);
        BufferedReader reader = new BufferedReader(streamReader, 8192);

        String statusLine = reader.readLine();


        // If the stream ends before any line arrives, there was no response, and this is reported
        // as an IOException.
        if (statusLine == null) {
            throw new IOException("Missing HTTP state response");
        }

        CharSequence text = StringsKt.trim((CharSequence) statusLine).toString();

        // Splits the trimmed status line on runs of whitespace. For example, "HTTP/1.1 204 No
        // Content" gives the parts HTTP/1.1, 204, No and Content.
        Pattern splitter = Pattern.compile("\\s+");
        splitter.getClass();
        text.getClass();

        List<String> statusParts;
        Matcher matcher = splitter.matcher(text);
        if (matcher.find()) {
            {
                ArrayList<String> list = new ArrayList<String>(10);
                int lastStart = 0;
                do {
                    list.add(text.subSequence(lastStart, matcher.start()).toString());
                    lastStart = matcher.end();
                } while (matcher.find());
                list.add(text.subSequence(lastStart, text.length()).toString());

                statusParts = list;
            }
        }
        else {
            // A line with no whitespace becomes a single part, so the status-code lookup below
            // fails.
            statusParts = CollectionsKt.listOf(text.toString());
        }
        // The second token must exist and parse as an integer, or an IOException is thrown.
        // Nothing is cached when this fails, so a later call tries again.
        String codeText = CollectionsKt.getOrNull(statusParts, 1);
        if (codeText == null) {
            throw new IOException("Invalid HTTP state status");
        }
        statusCodeCache = StringsKt.toIntOrNull(codeText);
        if (statusCodeCache == null) {
            throw new IOException("Invalid HTTP state status");
        }
        this.cachedStatus = statusCodeCache;
        return statusCodeCache.intValue();
    }

    public ProxiedHttpConnection(URL url, Proxy _proxy) {


        super(url);
        _proxy.getClass();
        this.proxy = _proxy;
    }

    // Rethrows a checked exception from a method that does not declare it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
