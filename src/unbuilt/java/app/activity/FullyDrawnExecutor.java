/*
 * Runs a submitted task on the activity's next frame draw, then detaches itself as a draw listener
 * once the fully-drawn report is made or, with nothing pending, after the ten-second deadline.
 * execute stores the task and forces a draw, onDraw runs it, and run removes the listener from the
 * decor view's tree observer.
 */
package app.activity;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.lifecycle.a0_2;

public final class FullyDrawnExecutor implements ReportingExecutor,
  ViewTreeObserver.OnDrawListener, Runnable {
  public final BaseActivity activity;

  public Runnable pendingRunnable;

  // Draw listening stops on the first draw after this moment when nothing is pending.
  public final long deadline=SystemClock.uptimeMillis()+10000L;

  /**
   * True while this is registered as a draw listener; it guards against registering twice.
   */
  public boolean drawn;

  public FullyDrawnExecutor(BaseActivity activity) {
    this.activity=activity;
    this.drawn=false;
  }

  public final void registerDrawListener(View view) {
    if(!drawn) {
      drawn=true;
      view.getViewTreeObserver().addOnDrawListener(this);
    }
  }

  @Override
  public final void execute(Runnable runnable) {
    Looper mainLooper = Looper.getMainLooper();
    // A newer task replaces one that has not yet run.
    pendingRunnable = runnable;
    View view = activity.getWindow().getDecorView();
    if(drawn) {
      // invalidate may only be called on the main thread; other threads use postInvalidate.
      if(Looper.myLooper()==mainLooper) {
        view.invalidate();
      }else {
        view.postInvalidate();
      }
    }else {
      view.postOnAnimation(new a0_2(5, this));
    }
  }

  @Override
  public final void onDraw() {
    if(pendingRunnable !=null) {
      pendingRunnable.run();
      pendingRunnable = null;
      DrawReporter reporter = activity.mFullyDrawnReporter;
      boolean reported;
      synchronized(reporter.lock) {
        reported = reporter.fullyDrawnReported;
      }
      if(reported) {
        drawn = false;
        // Removal is posted because an OnDrawListener cannot be removed while the draw is being
        // dispatched.
        activity.getWindow().getDecorView().post(this);
      }
    }else if(SystemClock.uptimeMillis()>deadline) {
      drawn = false;
      activity.getWindow().getDecorView().post(this);
    }
  }

  @Override
  public final void run() {
    activity.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(this);
  }
}
