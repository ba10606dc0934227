// ProxyHandler kinds 1, 10, 12, 19, 23, 25 and the default (AdMob, Crashlytics, EmojiCompat, AppSet ID, Play Billing, DataStore internals), cut from app/codec/ProxyHandler.java; not compiled.
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.JsonWriter;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.gms.internal.ads.a31;
import com.google.android.gms.internal.ads.d91;
import com.google.android.gms.internal.ads.fn1;
import com.google.android.gms.internal.ads.ho;
import com.google.android.gms.internal.ads.lb_2;
import com.google.android.gms.internal.ads.mb_2;
import com.google.android.gms.internal.ads.q90;
import com.google.android.gms.internal.ads.rl;
import com.google.android.gms.internal.ads.sx0;
import com.google.android.gms.internal.ads.ua1;
import com.google.android.gms.internal.ads.w0_2;
import com.google.android.gms.internal.ads.wl;
import com.google.android.gms.internal.ads.zx;
import com.google.android.gms.tasks.Task;
import app.collect.CollectorAdapter;
import e0.r_2;
import app.session.UpstreamFlow;
import h5.p_2;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import jb.n_2;
import app.codec.e_2;
import app.codec.f_2;
import o0.d0_2;
import q3.b0_2;
import app.core.j_2;
import app.main.TypedWrapper;
import z6.k_2;
        qb.f_2,
        lb_2,
        r3.e_2,
        h5.a_2,
        h5.c_2,
        x2.b_2,
        x6.a_2,
        r_2,
        d91,
        h5.g_2 {
    public ProxyHandler(Application application, Handler handlerThread, Executor executor, x4.g_2 appScope,
                        x4.h_2 wallPaperScope, rc.a_2 context, s4.h_2 health, x4.u_2 state,
                        j_2 strings) {
        // Only the executor is kept; every other argument is ignored.
        this.kind = 19;
        this.value = executor;
    }
    public ProxyHandler() {
        this.kind = 1;
        // Two-element buffer for the on-screen x and y position, reused by getViewBoundsJson.
        this.value = new int[2];
    }
    /**
     * Value stays null until a method or caller assigns it.
     */
    public ProxyHandler(int kind) {
        this.kind = kind;
    }

    public ProxyHandler(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    public ProxyHandler(boolean initial) {
        this.kind = 10;
        this.value = new AtomicBoolean(initial);
    }

    public ProxyHandler(TextView view) {
        this.kind = 12;
        this.value = new v0.g_2(view);
    }

    public ProxyHandler(z6.i crashlytics, String name) {
        this.kind = 25;
        // The name argument is not stored.
        this.value = crashlytics;
    }
    @Override
    public void a(View view) {
        y1.m_2 pager = (y1.m_2) view;
        m3.l_2 owner = (m3.l_2) this.value;
        // The index comes from the clicked pager but is applied to the owner's pager, and only
        // while that pager's t flag is set.
        int currentItem = pager.getCurrentItem() + 1;
        y1.m_2 targetPager = (y1.m_2) owner.f;
        if (targetPager.t) {
            targetPager.e(currentItem, true);
        }
    }

    @Override
    public void b(JsonWriter writer) throws IOException {
        Object header = r3.f_2.b;
        writer.name("params").beginObject();
        byte[] bytes = (byte[]) this.value;
        int length = bytes.length;
        String body = Base64.encodeToString(bytes, 0);
        // Bodies under 10000 bytes are sent inline as Base64. Larger ones send only the MD5 digest
        // of the Base64 text, and send nothing if the digest is null.
        if (length < 10000) {
            writer.name("body").value(body);
        } else {
            String digestHex = r3.d_2.d(body, "MD5");
            if (digestHex != null) {
                writer.name("bodydigest").value(digestHex);
            }
        }
        // The raw byte count, not the length of the Base64 text.
        writer.name("bodylength").value(length);
        writer.endObject();
    }

    @Override
    public p_2 e(Object settings) {
        h7.b_2 appSettingsData = (h7.b_2) settings;
        k_2 core = ((z6.i) this.value).e;
        // With no settings, a task already completed with null is returned and no reports are
        // sent.
        if (appSettingsData == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings, cannot send reports at crash time.", null);
            return n_2.E(null);
        }
        return n_2.U((List) Arrays.asList(new Task[]{k_2.a(core), core.m.s(null, core.e.a)}));
    }

    @Override
    public void c(mb_2 event) {
        ((zx) this.value).b(event);
    }

    public JSONObject getViewBoundsJson(View view) {
        int[] location = (int[]) this.value;
        // A null view reports all-zero bounds. Otherwise the shared buffer is overwritten on every
        // call.
        if (view == null) {
            return o8.a_2.a(0, 0, 0, 0);
        }
        int width = view.getWidth();
        int height = view.getHeight();
        view.getLocationOnScreen(location);
        return o8.a_2.a(location[0], location[1], width, height);
    }

    @Override
    public Object j(Task backup) {
        TypedWrapper wrapper = (TypedWrapper) this.value;
        // Only a failed task whose exception is an i4.d_2 is remapped. The listed codes fall back
        // to the helper's task, 43000 and 15 become fixed-message failures, and everything else is
        // returned unchanged.
        if (!backup.j() && !((p_2) backup).d) {
            Exception exception = backup.g();
            if (exception instanceof i4.d_2) {
                int statusCode = ((i4.d_2) exception).c.c;
                if (statusCode == 43001 || statusCode == 43002 || statusCode == 43003 || statusCode == 17) {
                    Object appSetFuture = ((u4.e_2) wrapper.helper).a();
                    Task currentTask = (Task) appSetFuture;
                    return currentTask;
                }
                if (statusCode == 43000) {
                    return n_2.D(new Exception("Failed to get app set ID due to an internal error. Please try again later."));
                }
                if (statusCode == 15) {
                    return n_2.D(new Exception("The operation to get app set ID timed out. Please try again later."));
                }
            }
            Object toReturn = backup;
            return toReturn;
        } else {
            Object unchangedTask = backup;
            return unchangedTask;
        }
    }

    @Override
    public void f(Object result) {
        switch (this.kind) {
            case 23:
                y3.m_2 initializationResult = (y3.m_2) result;
                int unusedFlag = b0_2.b;
                r3.i.a("Initialized webview successfully for SDKCore.");
                rl enabledFlag = wl.eb;
                if ((Boolean) m3.p_2.e.c.a(enabledFlag)) {
                    Pair[] eventParams = new Pair[5];
                    y3.i signalGenerator = (y3.i) this.value;
                    eventParams[0] = new Pair<>("se", "query_g");
                    eventParams[1] = new Pair<>("ad_format", "BANNER");
                    eventParams[2] = new Pair<>("rtype", Integer.toString(6));
                    eventParams[3] = new Pair<>("scar", "true");
                    // The attempt count is reported alongside the success event. Setting E stops
                    // further retries in r.
                    eventParams[4] = new Pair<>("sgi_rn", Integer.toString(signalGenerator.F.get()));
                    m6.b_2.O(signalGenerator.n, "sgs", eventParams);
                    signalGenerator.E.set(true);
                }
                return;
            default:
                fn1 listener = (q90) this.value;
                y3.m_2 initializationStatus = (y3.m_2) result;
                synchronized (listener) {
                    listener.P1(new sx0(18, initializationStatus));
                }
                return;
        }
    }

    @Override
    public Object g(qb.g_2 collector, ra.c_2 continuation) {
        // Each item is forwarded through the adapter. A suspension is passed on as is; otherwise a
        // fixed completion value is returned instead of the upstream result.
        Object collected = ((UpstreamFlow) this.value).g(new CollectorAdapter(1, collector), continuation);
        if (collected == sa.a_2.COROUTINE_SUSPENDED) {
            return collected;
        }
        return na.v_2.a;
    }

    @Override
    public Object get() {
        return value;
    }

    @Override
    public void h(Bundle eventParameters) {
        ((q6.c_2) (q6.b_2) this.value).a("clx", "_ae", eventParameters);
    }

    public d0_2 createFlowParams() {
        // Requires value to have been set by validateProducts.
        if (this.value != null) {
            return new d0_2(this);
        }
        ErrorReporter.report("Product list must be set to a non empty list.");
        return null;
    }
    @Override
    public void onComplete(Task completed) {
        // An exception resumes with a wrapped failure. Otherwise a set d flag resumes through
        // m(null), and anything else resumes with the task result.
        Exception taskError = completed.g();
        if (taskError == null) {
            if (!((p_2) completed).d) {
                ((nb.k_2) this.value).resumeWith(completed.h());
                return;
            } else {
                ((nb.k_2) this.value).m(null);
                return;
            }
        }
        ((nb.k_2) this.value).resumeWith(new h_2(taskError));
    }

    public String serialize(Object recipe) {
        StringWriter writer = new StringWriter();
        try {
            e_2 options = (e_2) this.value;
            f_2 encoder = new f_2(writer, options.a, options.b, options.c, options.d);
            encoder.h(recipe);
            encoder.j();
            encoder.b.flush();
        } catch (IOException e) {
        }
        return writer.toString();
    }

    public void validateProducts(ArrayList products) {
        if (!products.isEmpty()) {
            HashSet productTypes = new HashSet();
            Iterator it = products.iterator();
            while (it.hasNext()) {
                p2.m_2 product = (p2.m_2) it.next();
                // "play_pass_subs" is left out of the same-type check, so it may be mixed with any
                // one other type.
                if (!"play_pass_subs".equals(product.b)) {
                    productTypes.add(product.b);
                }
            }
            if (productTypes.size() > 1) {
                ErrorReporter.report("All products should be of the same product type.");
                return;
            }
            // Value is replaced only when the list passes both checks; a rejected list leaves the
            // previous value.
            this.value = com.google.android.gms.internal.play_billing.r_2.u(products);
            return;
        }
        ErrorReporter.report("Product list cannot be empty.");
    }
    @Override
    public void r(Throwable error) {
        switch (this.kind) {
            case 23:
                l3.k_2.C.h.d("SignalGeneratorImpl.initializeWebViewForSignalCollection", error);
                y3.i signalGenerator = (y3.i) this.value;
                Pair[] eventParams = {new Pair<>("sgf_reason", error.getMessage()), new Pair<>("se", "query_g"),
                        new Pair<>("ad_format", "BANNER"), new Pair<>("rtype", Integer.toString(6)),
                        new Pair<>("scar", "true"),
                        new Pair<>("sgi_rn", Integer.toString(signalGenerator.F.get()))};
                m6.b_2.O(signalGenerator.n, "sgf", eventParams);
                int unusedFlag = b0_2.b;
                r3.i.c("Failed to initialize webview for loading SDKCore. ", error);
                // Retry while the flag is on and no initialization has succeeded. Because of
                // short-circuiting, F is incremented only when both earlier conditions hold, so it
                // counts actual retry checks against the fb limit.
                if (((Boolean) m3.p_2.e.c.a(wl.eb)).booleanValue() && !signalGenerator.E.get()
                        && signalGenerator.F.getAndIncrement() < ((Integer) m3.p_2.e.c.a(wl.fb)).intValue()) {
                    signalGenerator.c4();
                    return;
                }
                return;
            default:
                q90 adConfiguration = (q90) this.value;
                String message = error.getMessage();
                synchronized (adConfiguration) {
                    adConfiguration.P1(new ua1(message, 7));
                }
                return;
        }
    }
    public void setImageScaleType(ImageView.ScaleType imageScaleType) {
        ho delegate = ((w3.d_2) this.value).d;
        // Either value being null is a no-op. A RemoteException from the delegate is logged and
        // not rethrown.
        if (delegate == null) {
            return;
        }
        if (imageScaleType == null) {
            return;
        }
        try {
            delegate.f2(new r4.b_2(imageScaleType));
        } catch (RemoteException e) {
            r3.i.c("Unable to call setMediaViewImageScaleType on delegate", e);
        }
    }

    public void onOverlayEvent(a31 event) {
        w0_2 lmdOverlayHelper = (w0_2) this.value;
        lmdOverlayHelper.getClass();
        int what = event.a;
        String overlayId = event.b;
        // The overlay id is recorded only when the Vc flag is off.
        if (!TextUtils.isEmpty(overlayId) && !((Boolean) m3.p_2.e.c.a(wl.Vc)).booleanValue()) {
            lmdOverlayHelper.d = overlayId;
        }
        switch (what) {
            case 8152:
                HashMap<String, String> params1 = new HashMap<>();
                lmdOverlayHelper.g("onLMDOverlayOpened", params1);
                break;
            case 8153:
                HashMap<String, String> params2 = new HashMap<>();
                lmdOverlayHelper.g("onLMDOverlayClicked", params2);
                break;
            case 8155:
                HashMap<String, String> params3 = new HashMap<>();
                lmdOverlayHelper.g("onLMDOverlayClose", params3);
                break;
            case 8160:
            case 8161:
            case 8162:
                // All three failure codes are forwarded under "error" as their decimal text.
                HashMap<String, String> params4 = new HashMap<>();
                params4.put("error", String.valueOf(what));
                lmdOverlayHelper.g("onLMDOverlayFailedToOpen", params4);
                break;
            case 8157:
                // This code clears the stored overlay state without sending any event. Unlisted
                // codes are ignored.
                lmdOverlayHelper.d = null;
                lmdOverlayHelper.e = null;
                lmdOverlayHelper.c = false;
                break;
            default:
                return;
        }
    }
