/*
 * Reacts to lifecycle events of a BaseActivity in one of four ways, picked by kind at
 * construction. Kind 0 tears down on destroy: view models are closed and cleared unless the
 * activity is only changing configuration, and the fully-drawn executor is detached from the
 * window either way. Kind 1 cancels pending input events on stop, kind 2 runs once to make sure
 * the view model store exists, and any other kind links the back dispatcher to the platform
 * back-invoked dispatcher on create.
 */
package app.activity;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelStore;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;

public final class ActivityLifecycleObserver implements LifecycleEventObserver {
  public final int kind;
  public final BaseActivity activity;

  public ActivityLifecycleObserver(BaseActivity activity,int kind) {
    this.kind=kind;
    this.activity=activity;
  }

  @Override
  public final void onStateChanged(LifecycleOwner owner,Lifecycle.Event event) {
    switch(kind) {
      case 0:
      if(event==Lifecycle.Event.ON_DESTROY) {
        this.activity.mContextAwareHelper.context = null;
        // A configuration change keeps the store, so the recreated activity gets the same view
        // models.
        if (!activity.isChangingConfigurations()) {
          ViewModelStore viewModelStore = this.activity.getViewModelStore();
          // For each view model, Closeable values in both collections are closed while holding
          // that collection's lock; an IOException is rethrown unchecked, which stops the teardown
          // for the remaining entries and view models.
          for(ViewModel viewModel : (Collection<ViewModel>) viewModelStore.a.values()) {
            HashMap map = viewModel.a;
            if (map != null) {
              synchronized (map) {
                for (Object tag : viewModel.a.values()) {
                  if (tag instanceof Closeable) {
                    try {
                      ((Closeable) tag).close();
                    } catch (IOException exception) {
                      throw new RuntimeException(exception);
                    }
                  }
                }
              }
            }
            LinkedHashSet linkedHashSet = viewModel.b;
            if (linkedHashSet != null) {
              synchronized (linkedHashSet) {
                for (Object closeable : viewModel.b) {
                  if (closeable instanceof Closeable) {
                    try {
                      ((Closeable) closeable).close();
                    } catch (IOException exception) {
                      throw new RuntimeException(exception);
                    }
                  }
                }
              }
              // Only the set is emptied here; the map keeps its entries after they are closed.
              viewModel.b.clear();
            }
            viewModel.a();
          }
          viewModelStore.a.clear();
        }
        // Runs even on configuration changes, so no pending fully-drawn callback or draw listener
        // stays attached to this window's decor view.
        FullyDrawnExecutor fullyDrawnExecutor = (FullyDrawnExecutor) this.activity.mReportFullyDrawnExecutor;
        Activity executorActivity = fullyDrawnExecutor.activity;
        executorActivity.getWindow().getDecorView().removeCallbacks(fullyDrawnExecutor);
        executorActivity.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(
            fullyDrawnExecutor);
      }
      return;
      case 1:
      if(event==Lifecycle.Event.ON_STOP) {
        Window window = this.activity.getWindow();
        // peekDecorView returns null rather than creating a decor view, so a window without one is
        // left alone.
        View view = null;
        if(window !=null) {
          view = window.peekDecorView();
        }
        if(view !=null) {
          view.cancelPendingInputEvents();
        }
      }
      return;
      case 2:
      // Runs on whatever event arrives first, then unregisters so it never runs again.
      this.activity.ensureViewModelStore();
      this.activity.getLifecycle().removeObserver(this);
      return;
      default:
      // 0x21 is API 33. The dispatcher is stored first. While enabled callbacks exist the back
      // callback is registered with it; with none, an already registered callback is unregistered
      // from this dispatcher and marked unregistered.
      if(event==Lifecycle.Event.ON_CREATE&&Build.VERSION.SDK_INT >= 0x21) {
        BackDispatcher backDispatcher = this.activity.mOnBackPressedDispatcher;
        OnBackInvokedDispatcher invokedDispatcher = ConfigRefreshSession.getBackInvokedDispatcher(((BaseActivity)owner));
        // These getClass calls act as null checks: a null dispatcher throws NullPointerException
        // before it is stored.
        backDispatcher.getClass();
        invokedDispatcher.getClass();
        backDispatcher.invokedDispatcher = invokedDispatcher;
        BackInvokedApi backInvokedApi = BackInvokedApi.instance;
        if(backDispatcher.hasEnabledCallbacks && !backDispatcher.callbackRegistered && backDispatcher.invokedDispatcher !=null && backDispatcher.backCallback !=null) {
          backInvokedApi.registerCallback(((OnBackInvokedDispatcher) backDispatcher.invokedDispatcher), OnBackInvokedDispatcher.PRIORITY_DEFAULT, ((OnBackInvokedCallback) backDispatcher.backCallback));
          backDispatcher.callbackRegistered = true;
        } else if(!backDispatcher.hasEnabledCallbacks && backDispatcher.callbackRegistered && backDispatcher.invokedDispatcher !=null && backDispatcher.backCallback !=null) {
          backInvokedApi.unregisterCallback(((OnBackInvokedDispatcher) backDispatcher.invokedDispatcher), ((OnBackInvokedCallback) backDispatcher.backCallback));
          backDispatcher.callbackRegistered = false;
        }
      }
    }
  }
}
