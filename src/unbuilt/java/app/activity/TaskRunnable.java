/*
 * Most kinds forward index to one call on payload, such as a focus change, a visibility change, a
 * notification cancel or a smooth scroll. Kind 1 is a retry chain: each run fetches package info,
 * stores it on the client and, while the result is incomplete, submits a new TaskRunnable with
 * index one higher, so index counts attempts and sets the delay. The typed constructors fix kinds
 * 0, 7, 11 and 12; the general one takes any kind.
 */
package app.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.foreground.SystemForegroundService;

import com.google.android.gms.internal.ads.a11;
import com.google.android.gms.internal.ads.dt1;
import com.google.android.gms.internal.ads.ea0;
import com.google.android.gms.internal.ads.et1;
import com.google.android.gms.internal.ads.fm;
import com.google.android.gms.internal.ads.he0;
import com.google.android.gms.internal.ads.i80;
import com.google.android.gms.internal.ads.ig;
import com.google.android.gms.internal.ads.j31;
import com.google.android.gms.internal.ads.jx1;
import com.google.android.gms.internal.ads.jy;
import com.google.android.gms.internal.ads.k21;
import com.google.android.gms.internal.ads.kq0;
import com.google.android.gms.internal.ads.ne;
import com.google.android.gms.internal.ads.ny;
import com.google.android.gms.internal.ads.qo0;
import com.google.android.gms.internal.ads.rt1;
import com.google.android.gms.internal.ads.sx;
import com.google.android.gms.internal.ads.u90;
import com.google.android.gms.internal.ads.vu1;
import com.google.android.gms.internal.ads.xu1;
import com.google.android.gms.internal.ads.xy;

import app.check.Arguments;
import app.handler.IndexHandler;
import app.init.InitCallback;
import app.pager.PagerRecyclerView;
import app.result.CallbackEntry;
import app.result.ResultCallback;
import app.result.ResultRegistry;
import app.runtime.DeferredTask;
import app.util2.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

// Runs one of several small jobs; kind selects the job and fixes the payload type.
public final class TaskRunnable implements Runnable{
  public final int kind;
  public final int index;
  public final Object payload;


  public TaskRunnable(Object payload, int index, int kind) {
    this.kind=kind;
    this.index=index;
    this.payload=payload;
  }

  @Override
  public final void run() {
    switch(kind) {
      case 0:
      ResultRegistry registry = (ComponentResultRegistry) payload;
      int value = index;
      // index is a request code mapped to its key; an unknown code does nothing.
      String key = (String) registry.keysByRequestCode.get(value);
      if(key !=null) {
        CallbackEntry entry = (CallbackEntry) registry.callbacksByKey.get(key);
        if(entry !=null) {
          ResultCallback callback = entry.callback;
          if(callback !=null) {
            // A registered callback gets a null result only if the key was marked launched, which
            // this remove also clears; otherwise nothing happens.
            if(registry.launchedKeys.remove(key)) {
              callback.onResult(null);
              return;
            }
            return;
          }
        }
        // With no entry or no callback, any pending result is dropped and a null parsed result is
        // stored under the key.
        registry.pendingResults.remove(key);
        registry.parsedPendingResults.put(key, null);
      }
      return;
      case 1:
      value = index;
      ig client = (ig) payload;
      // Waits index seconds before fetching, e.g. the third attempt (index 2) sleeps 2000 ms; an
      // interrupt just ends the wait early.
      if(value > 0) {
        try {
          Thread.sleep(value * 1000);
        } catch(InterruptedException unused) {
        }
      }
      ne info = null;
      try {
        Context context = client.a;
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        info = j31.c(context, context.getPackageName(), Integer.toString(packageInfo.versionCode));
      } catch(Throwable unused) {
      }
      // Any failure above leaves info null, and that null is stored too.
      client.h = info;
      value = index;
      // Retry up to four times while the fetched info is missing or incomplete.
      if(value < 4 && (info == null || !info.Z() || info.u0().equals("0000000000000000000000000000000000000000000000000000000000000000") || !info.y0() || !info.z0().z() || info.z0().A() == -2)) {
        // Attempt indexes run 0 to 4: index 3 still resubmits with 4, and the run at index 4
        // stops, so at most five fetches, waiting 0, 1, 2, 3 and 4 seconds.
        value++;
        if(client.l) {
          Future future = client.b.submit(new TaskRunnable(client, value, 1));
          // Only the first run stores the future, so it refers to the retry at index 1.
          if(index == 0) {
            client.i = future;
          }
        }
      }
      return;
      case 2:
      fm navigation = (fm) payload;
      value = index;
      he0 reporter = navigation.e;
      if(reporter !=null) {
        ea0 event = reporter.a();
        event.p("action", "cct_nav");
        // The navigation count is sent as text under cct_navs.
        event.p("cct_navs", String.valueOf(value));
        event.q();
      }
      return;
      case 3:
      value = index;
      ((sx) payload).b.onAudioFocusChange(value);
      return;
      case 4:
      value = index;
      ny childView = ((jy) payload).s;
      if(childView !=null) {
        childView.onWindowVisibilityChanged(value);
      }
      return;
      case 5:
      value = index;
      ny innerView = ((xy) payload).i_2;
      if(innerView !=null) {
        innerView.onWindowVisibilityChanged(value);
      }
      return;
      case 6:
      value = index;
      ((a11) payload).b(value + 1);
      return;
      case 7:
      rt1 host = (rt1) payload;
      value = index;
      // index selects the host entry; an index outside the array throws.
      int entryValue = ((jx1) host.c[value].e).d;
      xu1 collector = host.x;
      collector.n(collector.r(), 1033, new vu1(1));
      return;
      case 8:
      k21 owner = (k21) payload;
      value = index;
      owner.getClass();
      String tag = kq0.a;
      et1 target = (et1) owner.e;
      dt1 message = new dt1(value);
      u90 queue = target.c.C;
      qo0 handler = (qo0) queue.c;
      boolean onHandlerThread = false;
      // Records whether this runs on the handler's own looper thread before the queued message is
      // posted.
      if(Looper.myLooper()==handler.a.getLooper()) {
        onHandlerThread = true;
      }
      i80.L(onHandlerThread);
      // The counter rises even when the post handler's thread is dead and the task is not posted.
      queue.a++;
      DeferredTask task = new DeferredTask(queue, 16, message);
      qo0 postHandler = (qo0) queue.b;
      if(postHandler.a.getLooper().getThread().isAlive()) {
        postHandler.e(task);
      }
      Integer current = (Integer) queue.e;
      queue.d(value);
      return;
      case 9:
      value = index;
      ((SystemForegroundService) payload).g.cancel(value);
      return;
      case 10:
      value = index;
      ((IndexHandler) payload).handle(value);
      return;
      case 11:
      value = index;
      ArrayList callbacks = (ArrayList) payload;
      int size = callbacks.size();
      // index 1 reports success to every callback; any other value reports failure to every one.
      if(value !=1) {
        for(value = 0; value < size; value++) {
          ((InitCallback) callbacks.get(value)).onFailed();
        }
        return;
      }
      for(value = 0; value < size; value++) {
        ((InitCallback) callbacks.get(value)).onInitialized();
      }
      return;
      default:
      value = index;
      ((RecyclerView) payload).smoothScrollToPosition(value);
      return;
    }
  }

  /**
   * appUtils is not stored; it only selects this kind 0 constructor.
   */
  public TaskRunnable(ComponentResultRegistry registry, int index, AppUtils appUtils) {
    this.kind=0;
    this.payload=registry;
    this.index=index;
  }

  public TaskRunnable(int index, PagerRecyclerView recyclerView) {
    this.kind=12;
    this.index=index;
    this.payload=recyclerView;
  }

  /**
   * flag is not stored; it only selects this kind 7 constructor.
   */
  public TaskRunnable(rt1 host, int index, boolean flag) {
    this.kind=7;
    this.payload=host;
    this.index=index;
  }

  public TaskRunnable(List list, int index, Throwable throwable) {
    this.kind=11;
    Arguments.notNull(list, "initCallbacks cannot be null");
    // The list is copied, so later changes to the caller's list do not change which callbacks are
    // notified.
    this.payload=new ArrayList(list);
    this.index=index;
  }


}
