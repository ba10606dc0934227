/*
 * Serializes a view-hierarchy JSON off the UI thread and delivers it to registered views whose ids
 * were given. Mode 0 always serializes and marks each target status 3, skipping views already at
 * 3. Any other mode first compares against the session's last hierarchy and returns null when
 * unchanged; otherwise it stores the new one and marks targets status 2. In both modes, finish
 * then calls the base finish to release the listener.
 */
package app.task;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import views.ViewInfo;

import core.NativeBridge;

import registry.HierarchyRegistry;

import app.tasks.ViewState;

import json.JsonUtils;

import session.SessionState;

import org.json.JSONObject;

public final class HierarchyTask extends CallbackTask {
    public final int mode;
    public final HashSet ids;
    public final JSONObject json;
    public final long timestamp;

    public HierarchyTask(SessionState state, HashSet ids, JSONObject json, long timestamp, int mode) {
        super(state);
        this.mode = mode;
        // Copied so later changes to the caller's set don't alter which views receive this result.
        this.ids = new HashSet(ids);
        this.json = json;
        this.timestamp = timestamp;
    }

    @Override // app.task.CallbackTask
    public final void finish(String result) {
        switch (this.mode) {
            case 0:
                HierarchyRegistry registry = HierarchyRegistry.instance;
                if (registry != null) {
                    for (Iterator iterator = Collections.unmodifiableCollection(registry.views).iterator(); iterator.hasNext();) {
                        ViewInfo viewInfo = (ViewInfo) iterator.next();
                        if (this.ids.contains(viewInfo.id)) {
                            ViewState viewState = viewInfo.state;
                            // A view updated after this task's timestamp is skipped, e.g.
                            // timestamp 100 against updatedAt 120, so older data never overwrites
                            // a newer view.
                            if (this.timestamp >= viewState.updatedAt && viewState.status != 3) {
                                viewState.status = 3;
                                NativeBridge.invoke(viewState.getTarget(), "setNativeViewHierarchy", result);
                            }
                        }
                    }
                }
                super.finish(result);
                return;
            default:
                // An empty or null result means the hierarchy matched the previous one, so no view
                // is touched.
                if (!TextUtils.isEmpty(result)) {
                    HierarchyRegistry registry2 = HierarchyRegistry.instance;
                    if (registry2 != null) {
                        for (Iterator iterator2 = Collections.unmodifiableCollection(registry2.views).iterator(); iterator2.hasNext();) {
                            ViewInfo viewInfo2 = (ViewInfo) iterator2.next();
                            if (this.ids.contains(viewInfo2.id)) {
                                ViewState viewState2 = viewInfo2.state;
                                if (this.timestamp >= viewState2.updatedAt) {
                                    viewState2.status = 2;
                                    NativeBridge.invoke(viewState2.getTarget(), "setNativeViewHierarchy", result);
                                }
                            }
                        }
                    }
                }
                super.finish(result);
                return;
        }
    }

    @Override // android.os.AsyncTask
    public final Object doInBackground(Object[] params) {
        switch (this.mode) {
            case 0:
                return this.json.toString();
            default:
                SessionState sessionState = this.state;
                // This read and the write below run on the background thread, and the stored value
                // is this task's own JSONObject reference.
                JSONObject previousJson = (JSONObject) sessionState.lastHierarchy;
                JSONObject currentJson = this.json;
                String serialized = null;
                if (!JsonUtils.isEqual(currentJson, previousJson)) {
                    // Updated only on change, so the cached value is always the last hierarchy
                    // that produced a non-null result.
                    sessionState.lastHierarchy = currentJson;
                    serialized = currentJson.toString();
                }
                return serialized;
        }
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(Object result) {
        switch (this.mode) {
            case 0:
                finish((String) result);
                return;
            default:
                finish((String) result);
                return;
        }
    }
}
