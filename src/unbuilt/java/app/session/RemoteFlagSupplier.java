/*
 * Turns each of thirty constants into a reader for one measurement configuration flag, exposed
 * through ValueSupplier. A constant stores only an index from 0 to 29, and getValue switches on it
 * to pick the flag. Most branches look the flag up by its measurement name together with a number
 * and a literal of the flag's type; the rest return a Boolean read from a fixed static field.
 * Results are Boolean, String, Long or a Long narrowed to Integer depending on the branch, so each
 * caller must cast the returned Object to the type its constant produces.
 */
package app.session;

import com.google.android.gms.internal.measurement.a4;
import com.google.android.gms.internal.measurement.b4_2;
import com.google.android.gms.internal.measurement.f3_2;
import com.google.android.gms.internal.measurement.f4;
import com.google.android.gms.internal.measurement.g3_2;
import com.google.android.gms.internal.measurement.g4_2;
import com.google.android.gms.internal.measurement.h4_2;
import com.google.android.gms.internal.measurement.i4_2;
import com.google.android.gms.internal.measurement.j4_2;
import com.google.android.gms.internal.measurement.k4_2;
import com.google.android.gms.internal.measurement.l4_2;
import com.google.android.gms.internal.measurement.m4_2;
import com.google.android.gms.internal.measurement.p4;
import com.google.android.gms.internal.measurement.q4_2;
import com.google.android.gms.internal.measurement.s3_2;
import com.google.android.gms.internal.measurement.t3_2;
import com.google.android.gms.internal.measurement.t4_2;
import com.google.android.gms.internal.measurement.u3_2;
import com.google.android.gms.internal.measurement.u4_2;
import com.google.android.gms.internal.measurement.v3_2;
import com.google.android.gms.internal.measurement.y4_2;
import com.google.android.gms.internal.measurement.z4_2;

import java.util.List;

public final class RemoteFlagSupplier implements ValueSupplier {
    /**
     * Constants are listed in no index order; each index from 0 to 29 is used by exactly one
     * constant, and only that index decides which branch of getValue runs.
     */
    public static final RemoteFlagSupplier SESSION_ENGAGEMENT_INTERVAL = new RemoteFlagSupplier(11);
    public static final RemoteFlagSupplier SERVICE_RECONNECT_MILLIS = new RemoteFlagSupplier(1);
    public static final RemoteFlagSupplier SDK_FLAG_28 = new RemoteFlagSupplier(28);
    public static final RemoteFlagSupplier EXPERIMENT_MAX_IDS = new RemoteFlagSupplier(5);
    public static final RemoteFlagSupplier ATTRIBUTION_URI_AUTHORITY = new RemoteFlagSupplier(10);
    public static final RemoteFlagSupplier ATTRIBUTION_MAX_QUEUE_TIME = new RemoteFlagSupplier(14);
    public static final RemoteFlagSupplier DMA_MAX_DAILY_DCU_EVENTS = new RemoteFlagSupplier(9);
    public static final RemoteFlagSupplier ATTRIBUTION_USER_PROPERTIES = new RemoteFlagSupplier(12);
    public static final RemoteFlagSupplier TEST_STRING_FLAG = new RemoteFlagSupplier(2);
    public static final RemoteFlagSupplier SDK_FLAG_25 = new RemoteFlagSupplier(25);
    public static final RemoteFlagSupplier ATTRIBUTION_MIN_BOOT_SECONDS = new RemoteFlagSupplier(15);
    public static final RemoteFlagSupplier MAX_TRIGGER_REGISTRATIONS_PER_DAY = new RemoteFlagSupplier(16);
    public static final RemoteFlagSupplier SDK_FLAG_23 = new RemoteFlagSupplier(23);
    public static final RemoteFlagSupplier SDK_FLAG_27 = new RemoteFlagSupplier(27);
    public static final RemoteFlagSupplier TEST_INT_FLAG = new RemoteFlagSupplier(4);
    public static final RemoteFlagSupplier DEFAULT_FLAG_VALUES = new RemoteFlagSupplier(18);
    public static final RemoteFlagSupplier ATTRIBUTION_CACHE_TTL = new RemoteFlagSupplier(7);
    public static final RemoteFlagSupplier ATTRIBUTION_NOTIFY_URIS_ON_BACKGROUND = new RemoteFlagSupplier(17);
    public static final RemoteFlagSupplier SDK_FLAG_24 = new RemoteFlagSupplier(24);
    public static final RemoteFlagSupplier TEST_LONG_FLAG = new RemoteFlagSupplier(3);
    public static final RemoteFlagSupplier AUDIENCE_FILTER_MAX_COUNT = new RemoteFlagSupplier(0);
    /**
     * Index 29 has no case label, so this constant reads through the default branch.
     */
    public static final RemoteFlagSupplier SDK_FLAG_DEFAULT = new RemoteFlagSupplier(29);
    public static final RemoteFlagSupplier UPLOAD_MAX_BUNDLES = new RemoteFlagSupplier(8);
    public static final RemoteFlagSupplier UPLOAD_MAX_BUNDLE_SIZE = new RemoteFlagSupplier(19);
    public static final RemoteFlagSupplier ATTRIBUTION_QUERY_PARAMS_TO_REMOVE = new RemoteFlagSupplier(13);
    public static final RemoteFlagSupplier UPLOAD_MAX_PARAM_VALUE_LENGTH = new RemoteFlagSupplier(6);
    public final int index;

    /**
     * Declared after the index field, which changes nothing, since each passes its own index to
     * the constructor.
     */
    public static final RemoteFlagSupplier SDK_FLAG_20 = new RemoteFlagSupplier(20);
    public static final RemoteFlagSupplier SDK_FLAG_22 = new RemoteFlagSupplier(22);
    public static final RemoteFlagSupplier SDK_FLAG_26 = new RemoteFlagSupplier(26);
    public static final RemoteFlagSupplier SDK_FLAG_21 = new RemoteFlagSupplier(21);
    /**
     * Accepts any int; a value with no matching case label, such as 29 or 30, reads the same flag
     * as the default branch.
     */
    public RemoteFlagSupplier(final int index) {
        this.index = index;
    }

    @Override
    public final Object getValue() {
        // Although default is written first, Java checks every case label before falling back to
        // it, so default only runs for indexes without a label.
        switch (this.index) {
            // Reached by index 29 and any value outside 0 to 28; the (Boolean) cast throws
            // ClassCastException if the value read is not a Boolean, as in every Boolean branch
            // below.
            default:
                final List list = FlagRegistry.flags;
                final m4_2 holder = (m4_2) l4_2.d.c.c;
                return (Boolean) m4_2.b.get();
            // Index 28 and indexes 20 to 25 likewise read a Boolean from a fixed static field
            // instead of looking a flag up by name.
            case 28:
                final List list2 = FlagRegistry.flags;
                final k4_2 holder2 = (k4_2) j4_2.d.c.c;
                return (Boolean) k4_2.a.get();
            // Indexes 27 and 26 read attribution booleans by name through i4_2, each passing true
            // alongside the name.
            case 27:
                final List list3 = FlagRegistry.flags;
                h4_2.d.get();
                return (Boolean) i4_2.a.b(7, "measurement.rb.attribution.enable_trigger_redaction", true).get();
            case 26:
                final List list4 = FlagRegistry.flags;
                h4_2.d.get();
                return (Boolean) i4_2.a.b(1, "measurement.rb.attribution.client2", true).get();
            case 25:
                final List list5 = FlagRegistry.flags;
                final u4_2 holder3 = (u4_2) t4_2.d.c.c;
                return (Boolean) u4_2.a.get();
            case 24:
                final List list6 = FlagRegistry.flags;
                final q4_2 holder4 = (q4_2) p4.d.c.c;
                return (Boolean) q4_2.a.get();
            case 23:
                final List list7 = FlagRegistry.flags;
                final t3_2 holder5 = (t3_2) s3_2.d.c.c;
                return (Boolean) t3_2.a.get();
            case 22:
                final List list8 = FlagRegistry.flags;
                final z4_2 holder6 = (z4_2) y4_2.d.c.c;
                return (Boolean) z4_2.a.get();
            case 21:
                final List list9 = FlagRegistry.flags;
                final b4_2 holder7 = (b4_2) a4.d.c.c;
                return (Boolean) b4_2.a.get();
            case 20:
                final List list10 = FlagRegistry.flags;
                final v3_2 holder8 = (v3_2) u3_2.d.c.c;
                return (Boolean) v3_2.a.get();
            // Index 19 reads measurement.upload.max_bundle_size as a Long and narrows it to
            // Integer; (int) keeps only the low 32 bits, so 65536 stays 65536 but a stored
            // 4294967296 would become 0.
            case 19:
                final List list11 = FlagRegistry.flags;
                f3_2.d.get();
                return Integer.valueOf((int) ((Long) g3_2.a.f(66, 65536L, "measurement.upload.max_bundle_size").get()).longValue());
            // Indexes 18 and 17 are the only Boolean branches here read by name through g3_2; both
            // pass true with the name.
            case 18:
                final List list12 = FlagRegistry.flags;
                f3_2.d.get();
                return (Boolean) g3_2.a.b(10, "measurement.config.default_flag_values", true).get();
            case 17:
                final List list13 = FlagRegistry.flags;
                f3_2.d.get();
                return (Boolean) g3_2.a.b(31, "measurement.config.notify_trigger_uris_on_backgrounded", true).get();
            // Indexes 16, 15, 9, 8, 6, 5, 4 and 0 narrow their Long to Integer the same way; their
            // literals 1000, 90, 1, 100, 500, 50, -2 and 200 all fit in an int unchanged.
            case 16:
                final List list14 = FlagRegistry.flags;
                f3_2.d.get();
                return Integer.valueOf((int) ((Long) g3_2.a.f(24, 1000L, "measurement.rb.max_trigger_registrations_per_day").get()).longValue());
            case 15:
                final List list15 = FlagRegistry.flags;
                f3_2.d.get();
                return Integer.valueOf((int) ((Long) g3_2.a.f(55, 90L, "measurement.rb.attribution.client.min_time_after_boot_seconds").get()).longValue());
            // Indexes 14, 11, 7, 3 and 1 return the Long as it is, with no narrowing, so their
            // callers must cast to Long rather than Integer.
            case 14:
                final List list16 = FlagRegistry.flags;
                f3_2.d.get();
                return ((Long) g3_2.a.f(57, 864000000L, "measurement.rb.attribution.max_queue_time").get());
            // Indexes 13, 12, 10 and 2 return the String flag value as read, with no parsing here.
            case 13:
                final List list17 = FlagRegistry.flags;
                f3_2.d.get();
                return ((String) g3_2.a.h(59, "measurement.rb.attribution.query_parameters_to_remove", "").get());
            case 12:
                final List list18 = FlagRegistry.flags;
                f3_2.d.get();
                return ((String) g3_2.a.h(80, "measurement.rb.attribution.user_properties", "_npa,npa|_fot,fot").get());
            case 11:
                final List list19 = FlagRegistry.flags;
                f3_2.d.get();
                return ((Long) g3_2.a.f(12, 3600000L, "measurement.session.engagement_interval").get());
            case 10:
                final List list20 = FlagRegistry.flags;
                f3_2.d.get();
                return ((String) g3_2.a.h(56, "measurement.rb.attribution.uri_authority", "google-analytics.com").get());
            case 9:
                final List list21 = FlagRegistry.flags;
                f3_2.d.get();
                return Integer.valueOf((int) ((Long) g3_2.a.f(18, 1L, "measurement.dma_consent.max_daily_dcu_realtime_events").get()).longValue());
            case 8:
                final List list22 = FlagRegistry.flags;
                f3_2.d.get();
                return Integer.valueOf((int) ((Long) g3_2.a.f(67, 100L, "measurement.upload.max_bundles").get()).longValue());
            case 7:
                final List list23 = FlagRegistry.flags;
                f3_2.d.get();
                return (Long) g3_2.a.f(61, 604800000L, "measurement.sdk.attribution.cache.ttl").get();
            case 6:
                final List list24 = FlagRegistry.flags;
                f3_2.d.get();
                return Integer.valueOf((int) ((Long) g3_2.a.f(19, 500L, "measurement.upload.max_event_parameter_value_length").get()).longValue());
            case 5:
                final List list25 = FlagRegistry.flags;
                f3_2.d.get();
                return Integer.valueOf((int) ((Long) g3_2.a.f(21, 50L, "measurement.experiment.max_ids").get()).longValue());
            // Indexes 4, 3 and 2 are the test flags; they go through f4 and g4_2 instead of the
            // f3_2 and g3_2 pair used by indexes 0, 1 and 5 to 19.
            case 4:
                final List list26 = FlagRegistry.flags;
                f4.d.get();
                return Integer.valueOf((int) ((Long) g4_2.a.f(3, -2L, "measurement.test.int_flag").get()).longValue());
            case 3:
                final List list27 = FlagRegistry.flags;
                f4.d.get();
                return (Long) g4_2.a.f(4, -1L, "measurement.test.long_flag").get();
            case 2:
                final List list28 = FlagRegistry.flags;
                f4.d.get();
                return (String) g4_2.a.h(5, "measurement.test.string_flag", "---").get();
            // The flag name for index 1 states milliseconds, and 1000 is the literal passed with
            // it.
            case 1:
                final List list29 = FlagRegistry.flags;
                f3_2.d.get();
                return (Long) g3_2.a.f(38, 1000L, "measurement.service_client.reconnect_millis").get();
            case 0:
                final List list30 = FlagRegistry.flags;
                f3_2.d.get();
                return Integer.valueOf((int) ((Long) g3_2.a.f(22, 200L, "measurement.audience.filter_result_max_count").get()).longValue());
        }
    }
}
