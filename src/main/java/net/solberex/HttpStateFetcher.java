/*
 * Fetches a JSON state document over plain HTTP through a hand-written HTTP/1.0 request on a raw
 * socket, and turns the outcome into a ProbeTarget. decode hands off to fetchNodeState, which
 * times the exchange and calls fetchState. fetchState sends the request, reads until the server
 * closes the connection, and lets parseStateResponse split the headers from the body and read the
 * status code. A 2xx body goes to ConfigParser.parse; any other status, and any exception thrown
 * along the way, becomes a PingFailure tagged "direct_node_state". The two constructors set the
 * same fields and differ only in argument order.
 */
package net.solberex;

import android.os.SystemClock;

import app.config.CatalogDecoder;
import app.config.ConfigParser;
import app.config.NodeProfile;
import app.config.PingFailure;
import app.config.ProbeScope;
import app.config.ProbeTarget;
import app.config.StateHttpResponse;
import app.dispatch3.ErrorReporter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.ExceptionsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.text.StringsKt;

public final class HttpStateFetcher implements CatalogDecoder {
    /**
     * Used both as the connect timeout and as the socket read timeout, so it bounds each blocking
     * read separately, not the whole exchange.
     */
    public final int timeoutMillis;
    public final String url;

    public HttpStateFetcher(String url, int timeoutMillis) {
        this.url = url;
        this.timeoutMillis = timeoutMillis;
    }

    public HttpStateFetcher(int timeoutMillis, String url) {
        this.timeoutMillis = timeoutMillis;
        this.url = url;
    }

    /**
     * Example: "HTTP/1.1 200 OK\r\nA: b\r\n\r\n{}" gives the status line "HTTP/1.1 200 OK", the
     * tokens ["HTTP/1.1", "200", "OK"], status 200 and body "{}". A non-2xx status is returned as
     * well; only a missing blank line or an unreadable code throws IOException.
     */
    public static final StateHttpResponse parseStateResponse(String response) throws IOException {
        int headerEnd;
        String separator;
        int start = 0;
        // A CRLF blank line is preferred, and a bare LF blank line is accepted only when no CRLF
        // one exists, so headerEnd and separator.length() always describe the same separator.
        if (response.contains("\r\n\r\n")) {
            separator = "\r\n\r\n";
            headerEnd = response.indexOf("\r\n\r\n");
        } else {
            headerEnd = response.indexOf("\n\n");
            separator = "\n\n";
        }
        // Without a blank line there is no header/body boundary, so the response is rejected.
        if (headerEnd < 0) {
            throw new IOException("Invalid HTTP state response");
        }
        // The status line is the text before the first LF, trimmed so that a trailing CR is
        // removed.
        String statusLine = StringsKt.trim((CharSequence) StringsKt.substringBefore(response, '\n', response)).toString();
        Pattern pattern = Pattern.compile("\\s+");
        Matcher matcher = pattern.matcher(statusLine);
        List parts;
        // Splits the status line on runs of whitespace. A line with no whitespace at all becomes a
        // single token and therefore has no status code.
        if (!matcher.find()) {
            parts = java.util.Collections.singletonList(statusLine);
        } else {
            ArrayList tokens = new ArrayList(10);
            do {
                tokens.add(statusLine.subSequence(start, matcher.start()).toString());
                start = matcher.end();
            } while (matcher.find());
            tokens.add(statusLine.subSequence(start, statusLine.length()).toString());
            parts = tokens;
        }
        // The status code is the second token of the status line.
        String code = parts.size() > 1 ? (String) parts.get(1) : null;
        // A second token that is not an integer, such as "HTTP/1.1 OK", gives null and ends in the
        // "Invalid HTTP state status" exception.
        Integer statusCode = code != null ? StringsKt.toIntOrNull(code) : null;
        if (statusCode != null) {
            // The body starts right after the separator and runs to the end of the response; no
            // Content-Length or chunked encoding is interpreted.
            return new StateHttpResponse(statusCode.intValue(), response.substring(separator.length() + headerEnd));
        }
        throw new IOException("Invalid HTTP state status");
    }

    public final StateHttpResponse fetchState() throws IOException {
        URL url = new URL(this.url);
        // Only the http scheme is accepted; an https URL is sent to ErrorReporter.throwError
        // instead of being connected.
        if (!"http".equalsIgnoreCase(url.getProtocol())) {
            ErrorReporter.throwError("State endpoint must use HTTP");
            return null;
        }
        int targetPort;
        int port = url.getPort();
        Integer explicitPort = port > 0 ? Integer.valueOf(port) : null;
        if (explicitPort != null) {
            targetPort = explicitPort.intValue();
        } else {
            int defaultPort = url.getDefaultPort();
            Integer fallbackPort = defaultPort > 0 ? Integer.valueOf(defaultPort) : null;
            targetPort = fallbackPort != null ? fallbackPort.intValue() : 80;
        }
        // getFile holds the path plus any query string; an empty one is replaced with "/" so that
        // the request line stays valid.
        String file = url.getFile();
        if (file.isBlank()) {
            file = "/";
        }
        // The Host header carries the port only when it is not 80, for example "h:8080".
        String host = targetPort == 80 ? url.getHost() : url.getHost() + ":" + targetPort;
        Socket socket = new Socket();
        StateHttpResponse response;
        try {
            socket.connect(new InetSocketAddress(url.getHost(), targetPort), this.timeoutMillis);
            socket.setSoTimeout(this.timeoutMillis);
            OutputStream outputStream = socket.getOutputStream();
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8), 8192);
            // HTTP/1.0 with "Connection: close" makes the server end the stream after the
            // response, which is what lets readBytes below read to EOF and return.
            bufferedWriter.write("GET " + file + " HTTP/1.0\r\n");
            bufferedWriter.write("Host: " + host + "\r\n");
            bufferedWriter.write("Accept: application/json\r\n");
            bufferedWriter.write("Connection: close\r\n\r\n");
            bufferedWriter.flush();
            InputStream inputStream = socket.getInputStream();
            // The whole response, headers included, is read into memory and decoded as UTF-8
            // before parsing.
            String body = new String(ByteStreamsKt.readBytes(inputStream), StandardCharsets.UTF_8);
            response = parseStateResponse(body);
        } catch (Throwable th) {
            try {
                socket.close();
            } catch (Throwable closeError) {
                ExceptionsKt.addSuppressed(th, closeError);
            }
            throw th;
        }
        // On success the socket is closed only after parsing has finished.
        socket.close();
        return response;
    }

    @Override // app.config.CatalogDecoder
    public ProbeTarget decode(NodeProfile nodeProfile, ProbeScope probeScope) {
        // probeScope.ensureActive runs before the blocking network fetch begins.
        probeScope.ensureActive();
        return fetchNodeState(nodeProfile);
    }

    public final ProbeTarget fetchNodeState(NodeProfile nodeProfile) {
        // elapsedRealtime is monotonic, so the measured latency is unaffected by wall-clock
        // changes.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        Object outcome;
        try {
            StateHttpResponse fetchState = fetchState();
            int statusCode = fetchState.statusCode;
            // Only 200 to 299 is treated as success. For example, 404 yields a PingFailure with
            // reason "http_404" and an empty message, while 204 still goes to ConfigParser.parse.
            outcome = (200 > statusCode || statusCode >= 300) ? new PingFailure(nodeProfile.id, SystemClock.elapsedRealtime() - elapsedRealtime, 0L, "direct_node_state", "http_" + fetchState.statusCode, "", null) : ConfigParser.parse(nodeProfile, fetchState.body, SystemClock.elapsedRealtime() - elapsedRealtime, "direct_node_state");
        } catch (Throwable th) {
            // outcome holds either the ProbeTarget or the caught Throwable, so exceptions from
            // ConfigParser.parse are converted as well.
            outcome = th;
        }
        Throwable failure = outcome instanceof Throwable ? (Throwable) outcome : null;
        if (failure == null) {
            return (ProbeTarget) outcome;
        }
        String nodeId = nodeProfile.id;
        long elapsed = SystemClock.elapsedRealtime() - elapsedRealtime;
        // The failure reason is the exception's simple class name. Anonymous classes have an empty
        // simple name, so "unknown" is used in its place, and a null message becomes "".
        String simpleName = failure.getClass().getSimpleName();
        if (simpleName.isBlank()) {
            simpleName = "unknown";
        }
        String message = failure.getMessage();
        if (message == null) {
            message = "";
        }
        return new PingFailure(nodeId, elapsed, 0L, "direct_node_state", simpleName, message, null);
    }
}
