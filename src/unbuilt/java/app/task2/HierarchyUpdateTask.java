/*
 * Background task that turns a JSON view hierarchy into a string and sends it through the OMID
 * bridge as setNativeViewHierarchy to each registered ad session whose id is in the task's id set.
 * In the change-detecting mode, doInBackground compares the payload with the one cached in the
 * shared TypedWrapper, and only when they differ stores the new one and returns its text;
 * otherwise it returns null. deliverResult filters sessions by id and by timestamp against each
 * view state's validFrom. It always ends by calling the base class so the listener runs its next
 * task.
 */
package app.task2;

import android.text.TextUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import app.main.TypedWrapper;
import bridge.TimedEventManager;
import json.JsonUtils;
import publisher.ViewState;
import registry.SessionRegistry;
import session.AdSession;

import org.json.JSONObject;

// Mode 0 publishes the hierarchy once per session; other modes publish it only when the payload changed.
public final class HierarchyUpdateTask extends CallbackTask {
    public final int mode;
    /**
     * Sessions whose view state has a later validFrom are skipped: a task stamped 1000 updates a
     * state valid from 900 but not one valid from 1200.
     */
    public final long timestamp;
    /**
     * The set is copied, so later changes to the caller's set do not change which sessions are
     * updated.
     */
    public final HashSet ids;
    public final JSONObject payload;

    public HierarchyUpdateTask(TypedWrapper wrapper, HashSet hashSet, JSONObject jSONObject, long j, int mode) {
        super(wrapper);
        this.mode = mode;
        ids = new HashSet(hashSet);
        payload = jSONObject;
        timestamp = j;
    }

    @Override
    public final void deliverResult(String value) {
        switch (mode) {
            case 0: {
                Collection mUnmodifiable;
                // With no registry instance, nothing is published but the chain still advances
                // below.
                SessionRegistry sessionRegistry = SessionRegistry.instance;
                if (sessionRegistry != null) {
                    mUnmodifiable = Collections.unmodifiableCollection(sessionRegistry.sessions);
                } else {
                    mUnmodifiable = null;
                }
                if (mUnmodifiable != null) {
                    for (Object sessionObject : mUnmodifiable) {
                        AdSession session = (AdSession) sessionObject;
                        if (ids.contains(session.id)) {
                            ViewState viewState = session.viewState;
                            if (timestamp >= viewState.validFrom) {
                                int i = viewState.state;
                                {
                                    // State 3 marks a session that has already received the
                                    // hierarchy in this mode, so a second mode-0 task for that
                                    // session publishes nothing.
                                    if (i != 3) {
                                        viewState.state = 3;
                                        String string = value;
                                        TimedEventManager.callOmidBridge(viewState.getAdView(), "setNativeViewHierarchy", string);
                                    }
                                }
                            }
                        }
                    }
                }
                super.deliverResult(value);
            }
            break;
            default: {
                // A null or empty result means doInBackground found the payload unchanged, so no
                // session is touched.
                if (!TextUtils.isEmpty(value)) {
                    Collection mUnmodifiable2;
                    SessionRegistry sessionRegistry = SessionRegistry.instance;
                    if (sessionRegistry != null) {
                        mUnmodifiable2 = Collections.unmodifiableCollection(sessionRegistry.sessions);
                    } else {
                        mUnmodifiable2 = null;
                    }
                    if (mUnmodifiable2 != null) {
                        for (Object object : mUnmodifiable2) {
                            AdSession session = (AdSession) object;
                            if (ids.contains(session.id)) {
                                ViewState viewState = session.viewState;
                                if (timestamp >= viewState.validFrom) {
                                    // Unlike mode 0, this mode sets state 2 and publishes every
                                    // time, without looking at the current state.
                                    viewState.state = 2;
                                    String string = value;
                                    TimedEventManager.callOmidBridge(viewState.getAdView(), "setNativeViewHierarchy", string);
                                }
                            }
                        }
                    }
                }
            }
                // Runs for every mode, even when nothing was published, so the listener chain
                // advances in every case.
                super.deliverResult(value);
                break;
        }
    }

    @Override
    public final Object doInBackground(Object[] objs) {
        switch (mode) {

            case 0:
                // Mode 0 neither reads nor updates the cached payload.
                return payload.toString();
            default: {
                TypedWrapper typedWrapper = state;
                JSONObject payload1 = (JSONObject) typedWrapper.payload;
                String value = null;
                // The wrapper is shared between tasks, so storing the new payload here is what
                // lets a later task with the same JSON see it as unchanged.
                if(!JsonUtils.sameJson(payload,  payload1)){
                    JSONObject payload2 = payload;
                    typedWrapper.payload = payload2;
                    value = payload2.toString();
                }
                return value;
            }
        }
    }
     /**
      * Every mode casts the result to String, so doInBackground has to return a String or null.
      */
     @Override
     public final void onPostExecute(Object v) {
         switch (mode) {
             case 1:
             case 0:
             default:
                 deliverResult((String) v);
                 break;
         }
     }
}
