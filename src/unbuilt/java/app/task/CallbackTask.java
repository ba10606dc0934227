/*
 * Base for background tasks tied to a SessionState: once doInBackground's result is posted, finish
 * clears the listener's runningTask and notifies it, so subclasses must return a String or null.
 */
package app.task;

import android.os.AsyncTask;

import queue.ResultCallback;

import session.SessionState;

public abstract class CallbackTask extends AsyncTask {
    public final SessionState state;
    public ResultCallback listener;

    public CallbackTask(SessionState state) {
        this.state = state;
    }

    public void finish(String result) {
        ResultCallback listener = this.listener;
        if (listener != null) {
            listener.runningTask = null;
            listener.onTaskFinished();
        }
    }

    @Override // android.os.AsyncTask
    public void onPostExecute(Object result) {
        finish((String) result);
    }
}
