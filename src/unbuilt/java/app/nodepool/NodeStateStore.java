/*
 * Holds an executor used to post events, a listener, a context identifier, a file and an
 * SDK-dependent byte array taken from ProfileSetup, all fixed when the five-argument constructor
 * runs. The no-argument constructor fills the same fields with empty hash maps and sets instead.
 * postEvent casts listener to Executor, so it works only on objects built by the five-argument
 * constructor.
 */
package app.nodepool;

import android.content.res.AssetManager;
import android.os.Build;

import app.tasks2.DispatchRunnable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Executor;

public final class NodeStateStore {
    public boolean initialized;
    public final Object listener;
    public final Serializable name;
    public final Serializable file;
    public final Object executor;
    public final Object signatureBytes;
    public Object pendingIds;
    public Object cache;

    public NodeStateStore(AssetManager assets, Executor executor, EventListener listener, String contextId, File file) {
        this.initialized = false;
        this.listener = executor;
        this.name = contextId;
        this.file = file;
        this.executor = listener;
        int sdk = Build.VERSION.SDK_INT;
        byte[] sig = null;
        // Only API levels 24 to 34 map to a byte array, and any other level leaves signatureBytes
        // null; for example, SDK 29 picks BYTES_SDK_28_TO_30.
        if (sdk <= 34) {
            switch (sdk) {
                case 24: case 25: sig = ProfileSetup.BYTES_SDK_24_TO_25; break;
                case 26: sig = ProfileSetup.BYTES_SDK_26; break;
                case 27: sig = ProfileSetup.BYTES_SDK_27; break;
                case 28: case 29: case 30: sig = ProfileSetup.BYTES_SDK_28_TO_30; break;
                case 31: case 32: case 33: case 34: sig = ProfileSetup.BYTES_SDK_31_TO_34; break;
            }
        }
        this.signatureBytes = sig;
    }

    /**
     * A missing asset, including one that openFd rejects because it is stored compressed, yields
     * null instead of an exception. Any other IOException propagates to the caller.
     */
    public FileInputStream openAssetStream(AssetManager assets, String name) throws IOException {
        try {
            return assets.openFd(name).createInputStream();
        } catch (FileNotFoundException e) {
            String msg = e.getMessage();
            if (msg != null) msg.contains("compressed");
            return null;
        }
    }

    public void postEvent(int eventType, Serializable payload) {
        Executor exec = (Executor) this.listener;
        // The store, event type, payload and the constant 2 are handed to a DispatchRunnable,
        // which the executor kept in listener then runs.
        Runnable task = new DispatchRunnable(this, eventType, payload, 2);
        exec.execute(task);
    }

    public NodeStateStore() {
        this.executor = new HashMap();
        this.listener = new HashMap();
        this.signatureBytes = new HashMap();
        this.pendingIds = new HashSet();
        this.file = new HashSet();
        this.name = new HashSet();
        this.cache = new HashMap();
    }
}
