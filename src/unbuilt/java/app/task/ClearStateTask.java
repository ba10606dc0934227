/*
 * Discards the session's cached hierarchy on a background thread, so the next diffing
 * HierarchyTask has no previous snapshot to match.
 */
package app.task;

import session.SessionState;

public final class ClearStateTask extends CallbackTask {
    public ClearStateTask(SessionState state) {
        super(state);
    }

    @Override // android.os.AsyncTask
    public final Object doInBackground(Object[] params) {
        this.state.lastHierarchy = null;
        return null;
    }
}
