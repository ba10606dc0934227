/*
 * Supplies measurement settings by type code. The shared instances FLAG_5 to FLAG_29 differ only
 * in type, and getValue switches on that code to read one measurement flag and return it as a
 * Boolean, String, Integer or Long. The other interface methods are fixed: reset and onEvent do
 * nothing, getName returns null, and getElapsedRealtime reads the boot-relative clock.
 * isMainThread is a separate static helper that compares the calling thread's looper with the main
 * looper.
 */
package analytics.crashlytics;

import android.os.Looper;
import android.os.SystemClock;

import app.browser.FlagSource;
import app.listeners.EventListener;
import app.session.FlagRegistry;
import app.session.ValueSupplier;

import com.google.android.gms.internal.measurement.f3_2;
import com.google.android.gms.internal.measurement.g3_2;
import com.google.android.gms.internal.measurement.j3;
import com.google.android.gms.internal.measurement.l3_2;
import com.google.android.gms.internal.measurement.m3_2;
import com.google.android.gms.internal.measurement.n3_2;
import com.google.android.gms.internal.measurement.o3_2;
import com.google.android.gms.internal.measurement.p3_2;
import com.google.android.gms.internal.measurement.w3_2;
import com.google.android.gms.internal.measurement.x3_2;

import java.util.List;

public final class MeasurementFlag implements FlagSource, EventListener, ValueSupplier {

    /**
     * Shared instances, one per type code; instances built with other codes are also accepted and
     * fall into getValue's default branch.
     */
    public static final MeasurementFlag FLAG_5 = new MeasurementFlag(5);
    public static final MeasurementFlag FLAG_6 = new MeasurementFlag(6);
    public static final MeasurementFlag FLAG_7 = new MeasurementFlag(7);
    public static final MeasurementFlag FLAG_8 = new MeasurementFlag(8);
    public static final MeasurementFlag FLAG_9 = new MeasurementFlag(9);
    public static final MeasurementFlag FLAG_10 = new MeasurementFlag(10);
    public static final MeasurementFlag FLAG_11 = new MeasurementFlag(11);
    public static final MeasurementFlag FLAG_12 = new MeasurementFlag(12);
    public static final MeasurementFlag FLAG_13 = new MeasurementFlag(13);
    public static final MeasurementFlag FLAG_14 = new MeasurementFlag(14);
    public static final MeasurementFlag FLAG_15 = new MeasurementFlag(15);
    public static final MeasurementFlag FLAG_16 = new MeasurementFlag(16);
    public static final MeasurementFlag FLAG_17 = new MeasurementFlag(17);
    public static final MeasurementFlag FLAG_18 = new MeasurementFlag(18);
    public static final MeasurementFlag FLAG_19 = new MeasurementFlag(19);
    public static final MeasurementFlag FLAG_20 = new MeasurementFlag(20);
    public static final MeasurementFlag FLAG_21 = new MeasurementFlag(21);
    public static final MeasurementFlag FLAG_22 = new MeasurementFlag(22);
    public static final MeasurementFlag FLAG_23 = new MeasurementFlag(23);
    public static final MeasurementFlag FLAG_24 = new MeasurementFlag(24);
    public static final MeasurementFlag FLAG_25 = new MeasurementFlag(25);
    public static final MeasurementFlag FLAG_26 = new MeasurementFlag(26);
    public static final MeasurementFlag FLAG_27 = new MeasurementFlag(27);
    public static final MeasurementFlag FLAG_28 = new MeasurementFlag(28);
    public static final MeasurementFlag FLAG_29 = new MeasurementFlag(29);
    /**
     * Type code selecting the branch in getValue; it is the only state and cannot change after
     * construction.
     */
    public final int type;

    public MeasurementFlag(int type) {
        this.type = type;
    }

    public static final boolean isMainThread() {
        // A thread without a looper gets null from myLooper, so the result is false there too.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Override
    public void reset() {}

    @Override
    public String getName() {
        // Always null, so callers never get a name from this class.
        return null;
    }

    @Override
    public long getElapsedRealtime() {
        // Milliseconds since boot, including deep sleep, so the value keeps counting while the
        // device sleeps and ignores wall-clock changes.
        return SystemClock.elapsedRealtime();
    }

    @Override
    public void onEvent(long time, String message) {}

    @Override
    public Object getValue() {
        boolean value;
        // The result type depends on the branch: 5 to 7 give Boolean; 8 to 10, 13 and 14 give
        // String; 11, 12, 18 and the default give Integer; the rest give Long. Callers must cast
        // to match the code.
        switch (this.type) {
            case 5:
                // Reading j3.d.c.c forces j3's static initialization before l3_2.a is read, and a
                // null result would throw NullPointerException when unboxed into value.
                l3_2 flagHolder_5 = (l3_2) j3.d.c.c;
                value = (Boolean) l3_2.a.get();
                // A new Boolean is allocated on each call, so comparing two results with == is
                // false even when the values match.
                return new Boolean(value);
            case 6:
                n3_2 flagHolder_6 = (n3_2) m3_2.d.c.c;
                value = (Boolean) n3_2.a.get();
                return new Boolean(value);
            case 7:
                x3_2 flagHolder_7 = (x3_2) w3_2.d.c.c;
                value = (Boolean) x3_2.a.get();
                return new Boolean(value);
            case 8:
                // Reading FlagRegistry.entries forces that class's static initialization, and
                // f3_2.d.get() runs before g3_2.a is queried. The same preamble repeats in each
                // later branch except 9 and 10, which touch o3_2.d.c.c and then read the fields a
                // and c of p3_2.
                List entries_8 = FlagRegistry.entries;
                f3_2.d.get();
                return (String) g3_2.a.h(4, "measurement.gbraid_campaign.campaign_params_triggering_info_update", "gclid,gbraid,gad_campaignid").get();
            case 9:
                List entries_9 = FlagRegistry.entries;
                p3_2 flagHolder_9 = (p3_2) o3_2.d.c.c;
                return (String) p3_2.a.get();
            case 10:
                List entries_10 = FlagRegistry.entries;
                p3_2 flagHolder_10 = (p3_2) o3_2.d.c.c;
                return (String) p3_2.c.get();
            case 11:
                List entries_5 = FlagRegistry.entries;
                f3_2.d.get();
                // The Long result is narrowed to int and boxed as Integer, so a result of 50000
                // becomes Integer 50000, while a value above Integer.MAX_VALUE would wrap.
                return (int) ((Long) g3_2.a.f(72, 50000L, "measurement.upload.max_public_events_per_day").get()).longValue();
            case 12:
                List entries_6 = FlagRegistry.entries;
                f3_2.d.get();
                return (int) ((Long) g3_2.a.f(74, 10L, "measurement.upload.max_realtime_events_per_day").get()).longValue();
            case 13:
                List entries_7 = FlagRegistry.entries;
                f3_2.d.get();
                return (String) g3_2.a.h(78, "measurement.upload.url", "https://app-measurement.com/a").get();
            case 14:
                List entries_2 = FlagRegistry.entries;
                f3_2.d.get();
                return (String) g3_2.a.h(44, "measurement.sgtm.service_upload_apps_list", "").get();
            case 15:
                List entries_13 = FlagRegistry.entries;
                f3_2.d.get();
                // Returned as the Long the lookup yields, without the narrowing used in the
                // Integer branches.
                return (Long) g3_2.a.f(51, 600000L, "measurement.sgtm.upload.retry_interval").get();
            case 16:
                List entries_14 = FlagRegistry.entries;
                f3_2.d.get();
                return (Long) g3_2.a.f(52, 21600000L, "measurement.sgtm.upload.retry_max_wait").get();
            case 17:
                List entries_11 = FlagRegistry.entries;
                f3_2.d.get();
                return (Long) g3_2.a.f(43, 21600000L, "measurement.sgtm.batch.retry_max_wait").get();
            case 18:
                List entries_12 = FlagRegistry.entries;
                f3_2.d.get();
                // Narrowed to int like cases 11 and 12.
                return (int) ((Long) g3_2.a.f(47, 5000L, "measurement.sgtm.upload.max_queued_batches").get()).longValue();
            case 19:
                List entries_17 = FlagRegistry.entries;
                f3_2.d.get();
                return (Long) g3_2.a.f(50, 5000L, "measurement.sgtm.upload.min_delay_after_startup").get();
            case 20:
                List entries_18 = FlagRegistry.entries;
                f3_2.d.get();
                return (Long) g3_2.a.f(48, 600000L, "measurement.sgtm.upload.min_delay_after_background").get();
            case 21:
                List entries_19 = FlagRegistry.entries;
                f3_2.d.get();
                return (Long) g3_2.a.f(5, 86400000L, "measurement.config.cache_time").get();
            case 22:
                List entries_20 = FlagRegistry.entries;
                f3_2.d.get();
                return (Long) g3_2.a.f(79, 3600000L, "measurement.upload.window_interval").get();
            case 23:
                List entries_21 = FlagRegistry.entries;
                f3_2.d.get();
                return (Long) g3_2.a.f(33, 10000L, "measurement.upload.realtime_upload_interval").get();
            case 24:
                List entries_22 = FlagRegistry.entries;
                f3_2.d.get();
                return (Long) g3_2.a.f(28, 500L, "measurement.upload.minimum_delay").get();
            case 25:
                List entries_23 = FlagRegistry.entries;
                f3_2.d.get();
                return (Long) g3_2.a.f(53, 86400000L, "measurement.upload.stale_data_deletion_interval").get();
            case 26:
                List entries_24 = FlagRegistry.entries;
                f3_2.d.get();
                return (Long) g3_2.a.f(64, 15000L, "measurement.upload.initial_upload_delay_time").get();
            case 27:
                List entries_25 = FlagRegistry.entries;
                f3_2.d.get();
                return (Long) g3_2.a.f(77, 1800000L, "measurement.upload.retry_time").get();
            case 28:
                List entries_26 = FlagRegistry.entries;
                f3_2.d.get();
                return (Long) g3_2.a.f(73, 518400000L, "measurement.upload.max_queue_time").get();
            default:
                // Type 29 and any code outside 5 to 28, such as a MeasurementFlag built with 3,
                // end up here and return an Integer.
                List entries_3 = FlagRegistry.entries;
                f3_2.d.get();
                return (int) ((Long) g3_2.a.f(17, 4L, "measurement.lifetimevalue.max_currency_tracked").get()).longValue();
        }
    }
}
