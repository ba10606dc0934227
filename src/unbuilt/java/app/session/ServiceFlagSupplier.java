/*
 * Reads thirty other measurement settings through ValueSupplier: each constant stores an index
 * from 0 to 29 and getValue switches on it. Most branches look a flag up by name through g3_2,
 * g4_2 or i4_2 with a number and a literal of the flag's type; indexes 19 to 23 and the default
 * read fixed static fields instead. Index 4 differs from the rest: it keeps its double flag in
 * slot 2 of an AtomicReferenceArray, creating and publishing it with compare-and-set the first
 * time. Results may be Boolean, String, Long, Double or Integer, so callers cast according to the
 * constant they use.
 */
package app.session;

import app.flags.FlagSource;

import com.google.android.gms.internal.measurement.dc_2;
import com.google.android.gms.internal.measurement.f3_2;
import com.google.android.gms.internal.measurement.f4;
import com.google.android.gms.internal.measurement.g3_2;
import com.google.android.gms.internal.measurement.g4_2;
import com.google.android.gms.internal.measurement.gc_2;
import com.google.android.gms.internal.measurement.h3_2;
import com.google.android.gms.internal.measurement.h4_2;
import com.google.android.gms.internal.measurement.i3_2;
import com.google.android.gms.internal.measurement.i4_2;
import com.google.android.gms.internal.measurement.k5_2;
import com.google.android.gms.internal.measurement.l4_2;
import com.google.android.gms.internal.measurement.m4_2;
import com.google.android.gms.internal.measurement.s3_2;
import com.google.android.gms.internal.measurement.t3_2;
import com.google.android.gms.internal.measurement.t5_2;
import com.google.android.gms.internal.measurement.u3_2;
import com.google.android.gms.internal.measurement.v3_2;
import com.google.android.gms.internal.measurement.w4_2;
import com.google.android.gms.internal.measurement.x4_2;

import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class ServiceFlagSupplier implements ValueSupplier {
    /**
     * Declared in no index order; each index from 0 to 29 belongs to exactly one constant, and
     * index 29 has no case label, so SDK_FLAG_DEFAULT reads through the default branch.
     */
    public static final ServiceFlagSupplier ATTRIBUTION_NOTIFY_APP_DELAY = new ServiceFlagSupplier(17);
    public static final ServiceFlagSupplier SDK_FLAG_19 = new ServiceFlagSupplier(19);
    public static final ServiceFlagSupplier ATTRIBUTION_APP_ALLOWLIST = new ServiceFlagSupplier(11);
    public static final ServiceFlagSupplier SDK_FLAG_20 = new ServiceFlagSupplier(20);
    public static final ServiceFlagSupplier BUNDLE_FOR_ALL_APPS_ON_BACKGROUND = new ServiceFlagSupplier(16);
    public static final ServiceFlagSupplier BOOLEAN_TEST_FLAG = new ServiceFlagSupplier(1);
    public static final ServiceFlagSupplier MAX_BUNDLES_PER_ITERATION = new ServiceFlagSupplier(6);
    public static final ServiceFlagSupplier SDK_FLAG_21 = new ServiceFlagSupplier(21);
    public static final ServiceFlagSupplier ATTRIBUTION_MAX_RETRY_DELAY = new ServiceFlagSupplier(14);
    public static final ServiceFlagSupplier SDK_FLAG_23 = new ServiceFlagSupplier(23);
    public static final ServiceFlagSupplier URL_AUTHORITY = new ServiceFlagSupplier(2);
    public static final ServiceFlagSupplier SDK_ID_FLAG = new ServiceFlagSupplier(18);
    public static final ServiceFlagSupplier ATTRIBUTION_URI_SCHEME = new ServiceFlagSupplier(9);
    public static final ServiceFlagSupplier APP_INSTANCE_ID_TTL = new ServiceFlagSupplier(7);
    public static final ServiceFlagSupplier ATTRIBUTION_UUID_GENERATION = new ServiceFlagSupplier(26);
    public static final ServiceFlagSupplier ATTRIBUTION_MAX_TRIGGER_URIS = new ServiceFlagSupplier(15);
    public static final ServiceFlagSupplier ATTRIBUTION_MIN_AD_SERVICES_VERSION = new ServiceFlagSupplier(8);
    public static final ServiceFlagSupplier UPLOAD_MAX_EVENTS_PER_BUNDLE = new ServiceFlagSupplier(24);
    public static final ServiceFlagSupplier CACHED_LONG_TEST_FLAG = new ServiceFlagSupplier(3);
    public static final ServiceFlagSupplier DOUBLE_TEST_FLAG = new ServiceFlagSupplier(4);
    public static final ServiceFlagSupplier SDK_FLAG_22 = new ServiceFlagSupplier(22);
    public static final ServiceFlagSupplier SDK_FLAG_DEFAULT = new ServiceFlagSupplier(29);
    public static final ServiceFlagSupplier UPLOAD_MAX_BATCH_SIZE = new ServiceFlagSupplier(13);
    public static final ServiceFlagSupplier SERVICE_IDLE_DISCONNECT_MILLIS = new ServiceFlagSupplier(0);
    public static final ServiceFlagSupplier ITEM_SCOPED_PARAMS_MAX = new ServiceFlagSupplier(5);
    public static final ServiceFlagSupplier ATTRIBUTION_SERVICE = new ServiceFlagSupplier(25);
    public static final ServiceFlagSupplier ATTRIBUTION_URI_PATH = new ServiceFlagSupplier(10);
    public static final ServiceFlagSupplier ATTRIBUTION_SERVICE_TRIGGER_URIS_HIGH_PRIORITY = new ServiceFlagSupplier(28);
    public static final ServiceFlagSupplier ATTRIBUTION_EVENT_PARAMS = new ServiceFlagSupplier(12);
    public static final ServiceFlagSupplier ATTRIBUTION_SERVICE_MAX_TRIGGER_URIS_ENABLED = new ServiceFlagSupplier(27);
    public final int index;

    /**
     * Any int is accepted; an index with no case label reads the same flag as the default branch.
     */
    public ServiceFlagSupplier(final int index) {
        this.index = index;
    }

    @Override
    public final Object getValue() {
        // The default label is written first but only runs when no case label matches, since Java
        // checks all labels before it.
        switch (this.index) {
            // Reached by index 29 and any value outside 0 to 28; it reads the a field of m4_2,
            // whereas the default branch of RemoteFlagSupplier reads the b field.
            default:
                final List list = FlagRegistry.flags;
                final m4_2 holder = (m4_2) l4_2.d.c.c;
                return (Boolean) m4_2.a.get();
            // Indexes 28 to 25 read attribution booleans by name through i4_2, each passing true
            // with the name.
            case 28:
                final List list2 = FlagRegistry.flags;
                h4_2.d.get();
                return (Boolean) i4_2.a.b(2, "measurement.rb.attribution.service.trigger_uris_high_priority", true).get();
            case 27:
                final List list3 = FlagRegistry.flags;
                h4_2.d.get();
                return (Boolean) i4_2.a.b(4, "measurement.rb.attribution.service.enable_max_trigger_uris_queried_at_once", true).get();
            case 26:
                final List list4 = FlagRegistry.flags;
                h4_2.d.get();
                return (Boolean) i4_2.a.b(8, "measurement.rb.attribution.uuid_generation", true).get();
            case 25:
                final List list5 = FlagRegistry.flags;
                h4_2.d.get();
                return (Boolean) i4_2.a.b(6, "measurement.rb.attribution.service", true).get();
            // Index 24 narrows its Long to Integer; (int) keeps the low 32 bits, so 1000 stays
            // 1000 but 2147483648 would turn into -2147483648.
            case 24:
                final List list6 = FlagRegistry.flags;
                f3_2.d.get();
                return Integer.valueOf((int) ((Long) g3_2.a.f(70, 1000L, "measurement.upload.max_events_per_bundle").get()).longValue());
            // Indexes 23 to 19 skip the name lookup and return a value read from a static field;
            // 20 and 19 read two different fields, c and b, of v3_2.
            case 23:
                final List list7 = FlagRegistry.flags;
                final t3_2 holder2 = (t3_2) s3_2.d.c.c;
                return (Boolean) t3_2.b.get();
            // Index 22 is the only field-based branch that returns a number: it unboxes the
            // field's Long and narrows it to Integer.
            case 22:
                final List list8 = FlagRegistry.flags;
                final i3_2 holder3 = (i3_2) h3_2.d.c.c;
                return Integer.valueOf((int) ((Long) i3_2.a.get()).longValue());
            case 21:
                final List list9 = FlagRegistry.flags;
                final x4_2 holder4 = (x4_2) w4_2.d.c.c;
                return (Boolean) x4_2.a.get();
            case 20:
                final List list10 = FlagRegistry.flags;
                final v3_2 holder5 = (v3_2) u3_2.d.c.c;
                return (Boolean) v3_2.c.get();
            case 19:
                final List list11 = FlagRegistry.flags;
                final v3_2 holder6 = (v3_2) u3_2.d.c.c;
                return (Boolean) v3_2.b.get();
            // Index 18 reads a long flag whose name is the digit string shown rather than a
            // measurement name, and returns it as a Long.
            case 18:
                final List list12 = FlagRegistry.flags;
                f3_2.d.get();
                return (Long) g3_2.a.f(11, 3600000L, "45769094").get();
            // Indexes 17, 15, 14, 13, 8, 6 and 5 narrow their Long to Integer the same way as
            // index 24; the literals 3000, 0, 16, 65536, 7, 100 and 27 all fit in an int.
            case 17:
                final List list13 = FlagRegistry.flags;
                f3_2.d.get();
                return Integer.valueOf((int) ((Long) g3_2.a.f(30, 3000L, "measurement.rb.attribution.notify_app_delay_millis").get()).longValue());
            // Index 16 is the only Boolean branch in this class read by name through g3_2.
            case 16:
                final List list14 = FlagRegistry.flags;
                f3_2.d.get();
                return (Boolean) g3_2.a.b(2, "measurement.config.bundle_for_all_apps_on_backgrounded", true).get();
            case 15:
                final List list15 = FlagRegistry.flags;
                f3_2.d.get();
                return Integer.valueOf((int) ((Long) g3_2.a.f(25, 0L, "measurement.rb.attribution.max_trigger_uris_queried_at_once").get()).longValue());
            case 14:
                final List list16 = FlagRegistry.flags;
                f3_2.d.get();
                return Integer.valueOf((int) ((Long) g3_2.a.f(54, 16L, "measurement.rb.attribution.max_retry_delay_seconds").get()).longValue());
            case 13:
                final List list17 = FlagRegistry.flags;
                f3_2.d.get();
                return Integer.valueOf((int) ((Long) g3_2.a.f(75, 65536L, "measurement.upload.max_batch_size").get()).longValue());
            // Indexes 12, 11, 10, 9 and 2 return their String flag as read, with no parsing here.
            case 12:
                final List list18 = FlagRegistry.flags;
                f3_2.d.get();
                return ((String) g3_2.a.h(13, "measurement.rb.attribution.event_params", "value|currency").get());
            case 11:
                final List list19 = FlagRegistry.flags;
                f3_2.d.get();
                return ((String) g3_2.a.h(32, "measurement.rb.attribution.app_allowlist", "").get());
            case 10:
                final List list20 = FlagRegistry.flags;
                f3_2.d.get();
                return ((String) g3_2.a.h(58, "measurement.rb.attribution.uri_path", "privacy-sandbox/register-app-conversion").get());
            case 9:
                final List list21 = FlagRegistry.flags;
                f3_2.d.get();
                return ((String) g3_2.a.h(60, "measurement.rb.attribution.uri_scheme", "https").get());
            case 8:
                final List list22 = FlagRegistry.flags;
                f3_2.d.get();
                return Integer.valueOf((int) ((Long) g3_2.a.f(26, 7L, "measurement.rb.attribution.client.min_ad_services_version").get()).longValue());
            // Indexes 18, 7, 3 and 0 return the Long unchanged, so their callers cast to Long, not
            // Integer.
            case 7:
                final List list23 = FlagRegistry.flags;
                f3_2.d.get();
                return (Long) g3_2.a.f(62, 7200000L, "measurement.redaction.app_instance_id.ttl").get();
            case 6:
                final List list24 = FlagRegistry.flags;
                f3_2.d.get();
                return Integer.valueOf((int) ((Long) g3_2.a.f(3, 100L, "measurement.max_bundles_per_iteration").get()).longValue());
            case 5:
                final List list25 = FlagRegistry.flags;
                f3_2.d.get();
                return Integer.valueOf((int) ((Long) g3_2.a.f(23, 27L, "measurement.upload.max_item_scoped_custom_parameters").get()).longValue());
            // Index 4 builds its flag object itself instead of calling a lookup method: it reads
            // slot 2 of the array held by g4_2.a and returns that object's value when the slot is
            // already filled.
            case 4:
                final List list26 = FlagRegistry.flags;
                f4.d.get();
                final k5_2 factory = g4_2.a;
                final AtomicReferenceArray cache = (AtomicReferenceArray) factory.d;
                gc_2 flag = (gc_2) cache.get(2);
                if (flag == null) {
                    // On a miss, a new dc_2 is created for measurement.test.double_flag from the
                    // FlagSource held in the e field of factory.
                    final FlagSource source = (FlagSource) ((t5_2) factory.e).d;
                    flag = new dc_2("measurement.test.double_flag", source);
                    // Store the new flag unless another thread has already cached one in slot 2
                    do {
                        if (cache.compareAndSet(2, null, flag)) {
                            // This thread filled the slot, so its own object serves this call and
                            // later ones.
                            return (Double) flag.get();
                        }
                    } while (cache.get(2) == null);
                    // Reads back the other thread's object and drops the one built here, so
                    // callers arriving after the slot is filled all use the stored instance.
                    flag = (gc_2) cache.get(2);
                }
                return (Double) flag.get();
            // Indexes 3, 1 and 4 are the test flags and go through f4 and g4_2, unlike the f3_2
            // and g3_2 pair used by indexes 0, 2, 5 to 18 and 24.
            case 3:
                final List list27 = FlagRegistry.flags;
                f4.d.get();
                return (Long) g4_2.a.f(1, -1L, "measurement.test.cached_long_flag").get();
            case 2:
                final List list28 = FlagRegistry.flags;
                f3_2.d.get();
                return (String) g3_2.a.h(7, "measurement.config.url_authority", "app-measurement.com").get();
            // Index 1 is the one name-based Boolean in this class that passes false with its name;
            // the others pass true.
            case 1:
                final List list29 = FlagRegistry.flags;
                f4.d.get();
                return (Boolean) g4_2.a.b(0, "measurement.test.boolean_flag", false).get();
            // The flag name for index 0 states milliseconds; 5000 is the literal passed with it.
            case 0:
                final List list30 = FlagRegistry.flags;
                f3_2.d.get();
                return (Long) g3_2.a.f(36, 5000L, "measurement.service_client.idle_disconnect_millis").get();
        }
    }
}
