/*
 * Immutable value pairing a ProxyConfig with a RemoteEndpoint, compared and hashed by both fields.
 * Its toString prints the label AppProxySessionPolicy instead of the class name.
 */
package app.tasks2;

import app.proxy.ProxyConfig;
import app.proxy.RemoteEndpoint;

public final class AppProxyPolicy {
    public final ProxyConfig user;
    public final RemoteEndpoint remote;

    public final ProxyConfig getUser() {
        return this.user;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof AppProxyPolicy) {
                AppProxyPolicy AppProxyPolicy = (AppProxyPolicy) obj;
                // Both fields must be equal. equals is called on this object's fields directly, so
                // a null user or remote throws NullPointerException here.
                if (this.user.equals(AppProxyPolicy.user) && this.remote.equals(AppProxyPolicy.remote)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Hash is user hash * 31 + remote hash, built from the same two fields that equals
        // compares.
        return this.remote.hashCode() + (this.user.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "AppProxySessionPolicy(user=" + this.user + ", remote=" + this.remote + ")";
    }

    public AppProxyPolicy(ProxyConfig UserProxyConfig, RemoteEndpoint RemoteEndpoint) {
        this.user = UserProxyConfig;
        this.remote = RemoteEndpoint;
    }

}
