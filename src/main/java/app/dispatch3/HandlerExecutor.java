package app.dispatch3;

import android.os.Handler;

import java.util.concurrent.Executor;

// Executor that posts each task to the captured Handler.
public final class HandlerExecutor implements Executor {
    public HandlerExecutor(Handler handler) {
        super();
        this.handler= handler;
    }

    @Override
    public void execute(Runnable command) {
        // Tasks run later on the handler's thread, in post order. post's result is ignored, so a
        // task rejected by a quitting looper is dropped silently.
        this.handler.post(command);
    }

    public final Handler handler;
}
