/*
 * Base AsyncTask whose result is passed to deliverResult when the task finishes. The base version
 * clears the listener's tertiary slot and asks the listener to run its next task, so overrides
 * call super to keep that chain moving.
 */
package app.task2;

import android.os.AsyncTask;

import app.holder.MultiRoleHolder;
import app.main.TypedWrapper;

public abstract class CallbackTask extends AsyncTask {
    public final TypedWrapper state;
    public MultiRoleHolder listener;

    public CallbackTask(TypedWrapper typedWrapper) {
        super();
        this.state = typedWrapper;
    }

    public void deliverResult(String value) {
        MultiRoleHolder multiRoleHolder = listener;
        // With no listener, the result is dropped.
        if (multiRoleHolder != null) {
            multiRoleHolder.tertiary = null;
            multiRoleHolder.runNextTask();
        }

    }

    @Override
    public void onPostExecute(Object v) {
        deliverResult((String) v);
    }
}
