package app.tasks2;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import android.os.SystemClock;

import app.xray.XrayController;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class ConnectivityChecker {
    public final Function0<Long> clock;

    public final int timeoutMs;
    /**
     * Every probe goes through this single proxy, so a probe can succeed only if something is
     * listening at this address.
     */
    public static final Proxy SOCKS_PROXY = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 10808));

    public final VpnResult probe(String url, String checkType) {
        VpnResult probeFailure;
        Object aResult;
        Function0<Long> action = this.clock;
        long startMs = ((Number) action.invoke()).longValue();
        try {
            Proxy socksProxy = SOCKS_PROXY;
            socksProxy.getClass(); // nullcheck

            ProxiedHttpConnection proxiedHttpConnection = new ProxiedHttpConnection(new URL(url), socksProxy);

            proxiedHttpConnection.setRequestMethod("GET");
            proxiedHttpConnection.setConnectTimeout(this.timeoutMs);
            proxiedHttpConnection.setReadTimeout(this.timeoutMs);
            // Redirects are not followed, so a 3xx answer is returned as-is and passes the range
            // check below.
            proxiedHttpConnection.setInstanceFollowRedirects(false);
            proxiedHttpConnection.setUseCaches(false);
            try {
                int codeCurrent = proxiedHttpConnection.fetchStatusCode();
                long latencyRaw = ((Number) action.invoke()).longValue() - startMs;
                // Any status from 200 to 399 counts as success. For example, 404 yields
                // Failure("http_404", "HTTP 404", latency).
                if (200 <= codeCurrent && codeCurrent < 400) {
                    probeFailure = new ProbeSuccess(latencyRaw, checkType);
                } else {
                    probeFailure = new Failure("http_" + codeCurrent, "HTTP " + codeCurrent, latencyRaw);
                }
            }
            finally {
                // Closes the socket whether or not reading the status succeeded.
                proxiedHttpConnection.disconnect();
            }
            aResult = probeFailure;
        }
        catch (Throwable _ex) {
            // Catching Throwable turns every error, such as a malformed URL or a timeout, into a
            // Failure below instead of propagating it.
            aResult = _ex;
        }
        Object obj = aResult;
        Throwable thExceptionOrNull = obj instanceof Throwable ? (Throwable) obj : null;
        if (thExceptionOrNull != null) {
            long latencyRaw = ((Number) action.invoke()).longValue() - startMs;
            String errorCode = thExceptionOrNull.getClass().getSimpleName();
            // Anonymous exception classes have an empty simple name, so the code falls back to
            // "unknown".
            if(StringsKt.isBlank(errorCode)){
                errorCode = "unknown";
            }
            String errorMessage = thExceptionOrNull.getMessage();
            // A null or blank message is replaced by fixed text, so the Failure always has a
            // message.
            if(errorMessage == null){
                errorMessage = "";
            }
            if(StringsKt.isBlank(errorMessage)){
                errorMessage = "Connectivity check failed";
            }
            obj = (new Failure((String)errorCode, errorMessage, latencyRaw));
        }
        return (VpnResult)obj;
    }

    public ConnectivityChecker(final XrayController statsSource, int timeoutMs) {
        Function0<Long> _clock = SystemClock::elapsedRealtime;
        // statsSource is only null-checked here; it is not stored.
        statsSource.getClass();
        this.clock = _clock;
        this.timeoutMs = timeoutMs;

    }

}
