/*
 * Holds a dispatcher's collaborators: config, executor, three config stores, token and session
 * providers, the core and a two-slot holder. It carries two operations. jsonArrayToMaps turns a
 * JSON array of flat objects into a list of maps. setSuspended, called by NetworkStateListener,
 * sets the suspended flag of the ConnectionWorker kept in the holder's secondary slot. When
 * suspending on API 26 or later, it also disconnects the worker's open HttpURLConnection. When
 * resuming, it restarts the worker at once if the holder's primary set still has entries.
 */
package app.network;

import android.os.Build;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bundle.store.BundlePrefsStore;
import app.holder.MultiRoleHolder;
import app.core.AppConfig;
import app.config.ConfigStore;
import app.config.ConnectionWorker;
import app.config.SessionStore;
import app.config.TokenProvider;
import app.config.XrayCore;

public final class RequestDispatcher {
    public final AppConfig config;
    public final Executor executor;
    public final ConfigStore primaryCache;
    public final ConfigStore retryCache;
    public final ConfigStore fallbackCache;
    public final TokenProvider authHolder;
    public final SessionStore clientHolder;
    public final XrayCore session;
    public final MultiRoleHolder connectionPool;
    public final BundlePrefsStore scheduler;

    public RequestDispatcher(
        AppConfig appConfig,
        Executor executor2,
        ConfigStore configStore,
        ConfigStore configStore2,
        ConfigStore configStore3,
        TokenProvider tokenProvider,
        SessionStore sessionStore,
        XrayCore xrayCore,
        MultiRoleHolder multiRoleHolder2,
        BundlePrefsStore bundlePrefsStore2
    ) {
        this.config = appConfig;
        this.executor = executor2;
        this.primaryCache = configStore;
        this.retryCache = configStore2;
        this.fallbackCache = configStore3;
        this.authHolder = tokenProvider;
        this.clientHolder = sessionStore;
        this.session = xrayCore;
        this.connectionPool = multiRoleHolder2;
        this.scheduler = bundlePrefsStore2;
    }

    /**
     * Each element must be a JSONObject, or getJSONObject throws JSONException, and each value is
     * read with getString. An empty array gives an empty list. For example, [{"a":"1"}] becomes a
     * one-element list holding the map a→1.
     */
    public static ArrayList jsonArrayToMaps(JSONArray jsonArray) throws JSONException {
        ArrayList res = new ArrayList();
        for (int i = 0; i < jsonArray.length(); i++) {
            HashMap m = new HashMap();
            JSONObject obj = jsonArray.getJSONObject(i);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                m.put(key, obj.getString(key));
            }
            res.add(m);
        }
        return res;
    }

    public final void setSuspended(boolean z) {
        MultiRoleHolder multiRoleHolder = this.connectionPool;
        // Locks nest holder first and worker second; the flag write and the disconnect both happen
        // under the worker's lock.
        synchronized (multiRoleHolder) {
            ConnectionWorker connectionWorker = (ConnectionWorker) multiRoleHolder.secondary;
            synchronized (connectionWorker.lock) {
                connectionWorker.suspended = z;
                // The open connection is cut only when suspending, and only on API 26 and later; a
                // resume never touches it.
                if (Build.VERSION.SDK_INT >= 26 && z) {
                    HttpURLConnection httpURLConnection = connectionWorker.connection;
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
            }
            if (!z) {
                // The holder's monitor is already held by this thread, and Java monitors are
                // reentrant, so this inner block does not block.
                synchronized (multiRoleHolder) {
                    // resumeAfter is called with 0 only when the primary set has entries; with an
                    // empty set, no resume call is made.
                    if (!((LinkedHashSet) multiRoleHolder.primary).isEmpty()) {
                        ((ConnectionWorker) multiRoleHolder.secondary).resumeAfter(0L);
                    }
                }
            }
        }
    }
}
