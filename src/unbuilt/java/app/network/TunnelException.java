/*
 * Base for this package's tunnel errors, built on os1 with a message and an optional cause.
 */
package app.network;

import com.google.android.gms.internal.ads.os1;

public class TunnelException extends os1 {
    public TunnelException(String str) {
        super(str);
    }

    public TunnelException(String str, Throwable th) {
        super(str, th);
    }
}
