/*
 * Returns one value per call of invoke, chosen by the mode fixed at construction: a single-thread
 * executor, an XrayController, a ConfigApiRepository built around a key string, the Unit
 * singleton, or a clock reading in milliseconds. The object-producing modes build a fresh instance
 * on every call, so a caller that needs one shared instance has to cache the result. Any Throwable
 * raised while building is passed to sneakyThrow, which rethrows it unchanged.
 */
package app.dispatch3;

import android.os.SystemClock;

import java.util.concurrent.Executors;

import org.json.JSONObject;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;


public final class ServiceFactory
implements Function0 {
    /**
     * Selects the branch of invoke; a value outside 13 to 19 falls through to the monotonic
     * millisecond reading.
     */
    public final int mode;

    public ServiceFactory(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.mode) {
                case 19: {
                    // Every call creates a new executor; its threads come from NamedThreadFactory
                    // with the name "remote-policy".
                    return Executors.newSingleThreadExecutor(new NamedThreadFactory(1, "remote-policy", true));
                }
                case 18: {
                    // Integer division turns nanoseconds into milliseconds, e.g. 5,000,000,123 ns
                    // gives 5000. A nanoTime reading only means something as the difference
                    // between two readings, not as a date.
                    long l = System.nanoTime();
                    return l / 1000000L;
                }
                case 17: {
                    return new app.xray.XrayController();
                }
                case 16: {
                    // Wall-clock milliseconds, which can jump when the device time is changed,
                    // unlike modes 14 and 18.
                    return System.currentTimeMillis();
                }
                case 15: {
                    ads.ConfigMappingFunction mappingFunction = new ads.ConfigMappingFunction(4);
                    boolean blank = StringsKt.isBlank("");
                    // The key handed to ProxyHandler is this bundled string unless the JSON step
                    // below replaces it.
                    String key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAn9XZvuztA3g2hu95VqaB3dGbUmBCxJ4n7ryl622hQ/PRMBNttNIL1xIuIJzpyzm4cY+Juq6IhTp7OFLDtwwUZaHh5DRJeuE6lEIMOS8Rqe1CqJnwyXXdUJeW3V8Up6iPX/3mVkT8uqSTzP3jRe+WzK1NvdjRvLyXnpnHg1mMH1/NktomiSbDRz5xJKgrZUmx8/AeX/Xk+52IhokI90JC1eqpZSsjF+4mdBu2mkU4UCDY9XLMLCQTY56fYu3rcQXnO741Ae1OfNnQOib/baTSs4KD1M+16ty4hQuRU3nuaIJr7LqHsQgTnaBQXbu/rle/Y/vFCamm/HUx4gMd/4qQOQIDAQAB";
                    // A non-blank JSON configuration replaces the bundled key, keeping it as the "default" entry.
                    if (!blank) {
                        Object parsed;
                        try {
                            parsed = new JSONObject("");
                        } catch (Throwable e) {
                            parsed = ResultKt.createFailure(e);
                        }
                        // A parse failure is captured as a Result.Failure and mapped to null, so
                        // bad JSON leaves the bundled key in place instead of throwing.
                        JSONObject object = (JSONObject) (parsed instanceof Result.Failure ? null : parsed);
                        if (object != null) {
                            if (StringsKt.isBlank("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAn9XZvuztA3g2hu95VqaB3dGbUmBCxJ4n7ryl622hQ/PRMBNttNIL1xIuIJzpyzm4cY+Juq6IhTp7OFLDtwwUZaHh5DRJeuE6lEIMOS8Rqe1CqJnwyXXdUJeW3V8Up6iPX/3mVkT8uqSTzP3jRe+WzK1NvdjRvLyXnpnHg1mMH1/NktomiSbDRz5xJKgrZUmx8/AeX/Xk+52IhokI90JC1eqpZSsjF+4mdBu2mkU4UCDY9XLMLCQTY56fYu3rcQXnO741Ae1OfNnQOib/baTSs4KD1M+16ty4hQuRU3nuaIJr7LqHsQgTnaBQXbu/rle/Y/vFCamm/HUx4gMd/4qQOQIDAQAB")) {
                                key = object.toString();
                            } else {
                                // An existing "default" entry is kept; the bundled key is added
                                // only when the object has none.
                                if (!object.has("default")) {
                                    object.put("default",
                                            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAn9XZvuztA3g2hu95VqaB3dGbUmBCxJ4n7ryl622hQ/PRMBNttNIL1xIuIJzpyzm4cY+Juq6IhTp7OFLDtwwUZaHh5DRJeuE6lEIMOS8Rqe1CqJnwyXXdUJeW3V8Up6iPX/3mVkT8uqSTzP3jRe+WzK1NvdjRvLyXnpnHg1mMH1/NktomiSbDRz5xJKgrZUmx8/AeX/Xk+52IhokI90JC1eqpZSsjF+4mdBu2mkU4UCDY9XLMLCQTY56fYu3rcQXnO741Ae1OfNnQOib/baTSs4KD1M+16ty4hQuRU3nuaIJr7LqHsQgTnaBQXbu/rle/Y/vFCamm/HUx4gMd/4qQOQIDAQAB");
                                }
                                key = object.toString();
                            }
                        }
                    }
                    app.codec.ProxyHandler handler = new app.codec.ProxyHandler(key);
                    return new app.config.ConfigApiRepository(mappingFunction, handler);
                }
                case 14: {
                    // Milliseconds since boot, counting deep sleep, so the value keeps advancing
                    // while the device sleeps.
                    return SystemClock.elapsedRealtime();
                }
                case 13: {
                    return Unit.INSTANCE;
                }
            }
            // Same conversion as mode 18, used for every mode not listed above.
            return System.nanoTime() / 1000000;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at runtime, so the cast never fails and a checked exception escapes without
        // a throws clause. The RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }
}
