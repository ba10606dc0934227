package app.tasks2;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import app.time.Clock;
import app.xray.XrayController;

public final class ConnectivityChecker {
    public final bb.a_2 clock;
    public final VpnRecoveryStore connectionFactory;

    public final int timeoutMs;
    public static final Proxy SOCKS_PROXY = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 10808));

    /**
     * Returns ProbeSuccess for status 200-399 and a Failure coded http_<status> otherwise. Any
     * throw becomes a Failure named after the exception class. Latency comes from the injected
     * clock.
     */
    public final VpnResult probe(String url, String checkType) {
        VpnResult probeFailure;
        Object aResult;
        bb.a_2 action = this.clock;
        long startMs = ((Number) action.invoke()).longValue();
        try {
            VpnRecoveryStore VpnRecoveryStore = this.connectionFactory;
            Proxy socksProxy = SOCKS_PROXY;
            VpnRecoveryStore.getClass(); // nullcheck
            socksProxy.getClass(); // nullcheck

            ProxiedHttpConnection proxiedHttpConnection = new ProxiedHttpConnection(new URL(url), socksProxy);

            proxiedHttpConnection.setRequestMethod("GET");
            proxiedHttpConnection.setConnectTimeout(this.timeoutMs);
            proxiedHttpConnection.setReadTimeout(this.timeoutMs);
            // Redirects are not followed, so a 3xx status counts as success.
            proxiedHttpConnection.setInstanceFollowRedirects(false);
            proxiedHttpConnection.setUseCaches(false);
            try {
                int codeCurrent = proxiedHttpConnection.fetchStatusCode();
                long latencyRaw = ((Number) action.invoke()).longValue() - startMs;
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
            aResult = new na.h_2(_ex);
        }
        Object obj = aResult;
        Throwable thExceptionOrNull = na.i.a(obj);
        if (thExceptionOrNull != null) {
            long latencyRaw = ((Number) action.invoke()).longValue() - startMs;
            // The failure code is the exception's simple class name. The checks below give code
            // and message fallbacks so neither is null.
            String errorCode = thExceptionOrNull.getClass().getSimpleName();
            if(kb.l_2.h0(errorCode)){
                errorCode = "unknown";
            }
            String errorMessage = thExceptionOrNull.getMessage();
            if(errorMessage == null){
                errorMessage = "";
            }
            if(kb.l_2.h0(errorMessage)){
                errorMessage = "Connectivity check failed";
            }
            obj = (new Failure((String)errorCode, errorMessage, latencyRaw));
        }
        return (VpnResult)obj;
    }

    /**
     * statsSource is only null-checked. timeoutMs bounds both connect and read.
     */
    public ConnectivityChecker(final XrayController statsSource, int timeoutMs) {
        VpnRecoveryStore _connectionFactory = new VpnRecoveryStore();
        Clock _clock = new Clock(7);
        statsSource.getClass();
        this.connectionFactory = _connectionFactory;
        this.clock = _clock;
        this.timeoutMs = timeoutMs;

    }

}
