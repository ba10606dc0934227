// SDK-only cases (kinds 0-2, the k3_2 constructor) cut from app.dispatch2.CleanupRunnable (src/main/java); not compiled.
import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;
import com.google.android.gms.internal.ads.k3_2;
import com.vungle.ads.internal.AnalyticsClient;
import io.appmetrica.analytics.impl.t0_2;
  /**
   * The argument is ignored. Kind 4 falls to the default branch, so this instance does nothing
   * when run.
   */
  public CleanupRunnable(k3_2 ignored) {
    this.kind = 0x04;
  }
      case 0:
        AnalyticsClient.a();
        return;
      case 1:
        int value = AlarmManagerSchedulerBroadcastReceiver.a;
        return;
      case 2:
        t0_2.e();
        return;
