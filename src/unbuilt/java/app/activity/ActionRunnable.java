/*
 * Wraps one deferred action for a handler or thread to run later, with kind choosing the action
 * and fixing how extra, value and source are cast. Kinds 0 to 3 are matched exactly; any other
 * kind falls to the navigation callback branch, so a wrong kind shows up as a ClassCastException.
 */
package app.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.work.impl.foreground.SystemForegroundService;

import app.dispatch.IntentDispatcher;
import app.navigation.NavigationCallback;
import app.navigation.NavigationCallbackWrapper;
import app.result.ResultRegistry;

public final class ActionRunnable implements Runnable{
  public final int kind;
  public final Object extra;
  public final int value;
  public final Object source;


  public ActionRunnable(Object extra,int value,Object source,int kind) {
    this.kind=kind;
    this.extra=extra;
    this.value=value;
    this.source=source;
  }

  @Override
  public final void run() {
    switch(kind) {
      case 0:
      // Reports a failed IntentSender launch: value is the request code, result code 0 is
      // RESULT_CANCELED, and the send exception travels as an extra of the result intent.
      ResultRegistry registry = (ComponentResultRegistry) extra;
      Intent intent = new Intent()
          .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
          .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION",
          (IntentSender.SendIntentException) source);
      registry.dispatchResult(value, 0, intent);
      return;
      case 1:
      ((IntentDispatcher) source).enqueue(((Intent) extra), value);
      return;
      case 2:
      NotificationManager notificationManager = ((SystemForegroundService) extra).g;
      int id = value;
      notificationManager.notify(id, ((Notification) source));
      return;
      case 3:
      ((TextView) source).setTypeface(((Typeface) extra), value);
      return;
      default:
      NavigationCallback callback = ((NavigationCallbackWrapper) extra).callback;
      callback.onNavigationEvent(value, ((Bundle) source));
    }
  }

  /**
   * Sets the same fields as the other constructor but takes source before extra; kind is last in
   * both.
   */
  public ActionRunnable(Object source,Object extra,int value,int kind) {
    this.kind=kind;
    this.source=source;
    this.extra=extra;
    this.value=value;
  }
}
