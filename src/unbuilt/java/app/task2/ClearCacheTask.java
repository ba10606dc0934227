/*
 * Background task that sets the shared wrapper's payload to null and returns null, after which
 * CallbackTask advances its listener.
 */
package app.task2;

import app.main.TypedWrapper;

public final class ClearCacheTask extends CallbackTask {
    public ClearCacheTask(TypedWrapper wrapper) {
        super(wrapper);
    }

    @Override
    public final Object doInBackground(Object[] params) {
        state.payload = null;
        return null;
    }
}
