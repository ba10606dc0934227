/*
 * Holds one untyped value whose meaning depends on the kind number set by the constructor, and
 * exposes it through many unrelated callback and provider interfaces. Most interface methods cast
 * value straight to the type their role expects without consulting kind, so calling a method meant
 * for another role fails with ClassCastException. Only get and toString branch on kind. The three
 * session methods share the SessionComponent held in value: checkForegroundSession and
 * updateSession decide whether a session is due, and both call startSession to open one.
 */
package app.version;

import app.runnables.TaskRunnable;

import app.webview.ValueHolder;
import app.webview.WebViewProviderFactory;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContentInfo;
import android.view.View;
import android.webkit.WebView;

import androidx.profileinstaller.ProfileInstallReceiver;

import com.google.android.gms.internal.ads.nu;
import com.google.android.gms.internal.ads.rl;
import com.google.android.gms.internal.ads.wl;
import com.google.android.gms.internal.ads.ym;
import com.google.android.gms.internal.measurement.hd;
import com.google.android.gms.internal.measurement.me;
import com.google.android.gms.tasks.Task;

import app.content.ServiceConnector;
import app.content.ViewController;

import app.provider.ConfigWrapper;
import app.provider.ProvidedConfig;

import app.session.KindProvider;
import app.session.ConsentCodes;
import app.session.FlagRegistry;
import app.session.FlagConfig;
import app.session.ContextModule;
import app.session.SessionHolder;
import app.session.EventInterceptor;
import app.session.ServiceFactory;
import app.session.EventLogger;
import app.session.DiagnosticLog;
import app.session.SessionComponent;
import app.session.RateLimiter;
import app.session.NetworkCallback;
import app.session.ConsentValue;
import app.session.PreferenceStore;

import app.dispatch3.MultiTypeHandler;
import app.dispatch3.DispatchHelper;

import app.inject.Factory;
import app.inject.ValueProvider;

import app.work.SuccessListener;
import app.work.Task2;
import app.work.WorkCallback;
import app.work.WorkSession;

import app.nodepool.EventListener;

import app.adevents.AdEventListener;
import app.adlistener.AdCallback;
import app.adload.LoadCallback;
import app.adrequest.AdRequestConfig;
import app.adsclient.ClientSettings;
import app.adsutil.AdExecutors;
import app.adsutil.AdLogger;

import app.di.InstanceProvider;

import app.json.BytePool;
import app.json.PoolLimits;
import app.json.StreamReader;

import app.lazy.CachedProvider;

import app.modules.ModuleConfig;

import app.time.TimeModule;

import app.timing.Logger2;

import app.util2.ResultMapper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.taskutil.ErrorCodeMapper;

import app.config.ValueSource;
import app.config.ConfigRefreshSession;

import app.text.Charsets;

import app.boundary.CharClass;

import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

public final class TypedHolder implements WebViewProviderFactory, AdEventListener, ServiceConnector, Factory, EventInterceptor, NetworkCallback, EventListener, SuccessListener, WorkCallback, ValueSource, ResultMapper {

    /** Selects which role this instance plays and how {@link #value} is interpreted. */
    public final int kind;

    /**
     * Runtime type depends on kind and the constructor used. For example, kind 7 holds a
     * ContentInfo, kind 10 a StreamReader and kind 20 a List.
     */
    public Object value;

    /**
     * The field is volatile, so a reference written by one thread is seen by other threads that
     * read it.
     */
    public static volatile TypedHolder instance;

    /**
     * Kind 1 leaves value null, 16 gets a RateLimiter, 19 a Task2, 23 an insertion-ordered
     * LinkedHashSet and 26 an ArrayList with capacity 2. Any other kind gets an empty HashSet. For
     * example, new TypedHolder(26) yields the ArrayList that spread needs.
     */
    public TypedHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                return;
            case 16:
                TimeUnit.MINUTES.getClass();
                this.value = new RateLimiter(Logger2.DEFAULT);
                return;
            case 19:
                this.value = new Task2();
                return;
            case 23:
                this.value = new LinkedHashSet<>();
                return;
            case 26:
                this.value = new ArrayList<>(2);
                return;
            default:
                this.value = new HashSet<>();
                return;
        }
    }

    /**
     * Calls wl.a(context) before any flag is read. When both flags below hold, the work is handed
     * to the background executor as a TaskRunnable of kind 1, and this method returns without
     * waiting.
     */
    public static void prefetch(Context context, AdRequestConfig requestConfig, LoadCallback callback) {
        wl.a(context);
        // If either flag is false, control falls to the last line, which runs on the calling
        // thread with requestConfig.request and the same callback.
        if (((Boolean) ym.h.q()).booleanValue()) {
            rl flag = wl.Cc;
            ClientSettings clientSettings = ClientSettings.INSTANCE;
            if (((Boolean) clientSettings.flags.read(flag)).booleanValue()) {
                AdExecutors.BACKGROUND.execute(new TaskRunnable(1, context, requestConfig, callback));
                return;
            }
        }
        new nu(context, 0, requestConfig.request).u(callback);
    }

    /**
     * Only a string of exactly one character is mapped, through ConsentCodes.fromChar. Null, empty
     * or longer strings give UNINITIALIZED: "G" goes to fromChar('G'), while "GG" gives
     * UNINITIALIZED. The result is wrapped in a kind 11 holder.
     */
    public static TypedHolder fromCode(String code) {
        ConsentValue consentValue = !TextUtils.isEmpty(code) && code.length() <= 1
                ? ConsentCodes.fromChar(code.charAt(0))
                : ConsentValue.UNINITIALIZED;
        return new TypedHolder(11, consentValue);
    }

    /**
     * Like onError and onShown, this does nothing when no callback is held. A RemoteException from
     * the callback is logged rather than rethrown, so the caller carries on.
     */
    @Override
    public void onDismissed(Bundle bundle) {
        AdCallback callback = (AdCallback) this.value;
        if (callback != null) {
            try {
                callback.onDismissed(bundle);
            } catch (RemoteException e) {
                AdLogger.error("RemoteException in onDismissed", e);
            }
        }
    }

    /**
     * Only a null or empty key is forwarded, and it is logged with origin "auto" and name "_err".
     * A non-empty key is routed to MultiTypeHandler.fail instead.
     */
    @Override
    public void onEvent(String key, Bundle bundle, String extra) {
        boolean isEmpty = TextUtils.isEmpty(key);
        Object obj = this.value;
        if (isEmpty) {
            ((EventLogger) obj).logEvent("auto", bundle, "_err");
        } else {
            ((EventLogger) obj).getClass();
            // The getClass call just above dereferences value, so a null value throws
            // NullPointerException before this failure path is reached.
            MultiTypeHandler.fail("Unexpected call on client side");
        }
    }

    /**
     * Like getFlags, getSource and getWrapped, this expects value to be the ContentInfo stored by
     * the kind 7 constructor.
     */
    @Override
    public ClipData getClip() {
        return ((ContentInfo) this.value).getClip();
    }

    /**
     * Maps a profile-install result code to its name for logging. Code 9 and any code outside 1 to
     * 11 get an empty message but are still passed to the receiver below.
     */
    @Override
    public void onResult(int code, Object data) {
        String message;
        switch (code) {
            case 1:
                message = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                message = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                message = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                message = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                message = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                message = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            default:
                message = "";
                break;
        }
        // Only these three failure codes are logged. For them data must be a Throwable or null, or
        // the cast throws. Every other code ignores data.
        if (code == 6 || code == 7 || code == 8) {
            Log.e("ProfileInstaller", message, (Throwable) data);
        }
        ((ProfileInstallReceiver) this.value).setResultCode(code);
    }

    /**
     * Delegates to the boundary factory held in value. The returned object is passed through
     * CharClass.castTo with the interface class, and getProfileStore and getStatics do the same.
     */
    @Override
    public WebViewProviderBoundaryInterface createWebView(WebView webView) {
        return (WebViewProviderBoundaryInterface) CharClass.castTo(WebViewProviderBoundaryInterface.class,
                ((WebViewProviderFactoryBoundaryInterface) this.value).createWebView(webView));
    }

    @Override
    public String[] getSupportedFeatures() {
        return ((WebViewProviderFactoryBoundaryInterface) this.value).getSupportedFeatures();
    }

    /**
     * Reads the key from the held ConfigRefreshSession, passing null as the second argument.
     */
    @Override
    public Object lookup(String key) {
        return ((ConfigRefreshSession) this.value).getValue(key, null);
    }

    @Override
    public int getFlags() {
        return ((ContentInfo) this.value).getFlags();
    }

    /**
     * All five arguments reach the held FlagConfig unchanged, including a null error or response.
     */
    @Override
    public void onNetworkResult(String name, int status, Throwable error, byte[] response, Map headers) {
        ((FlagConfig) this.value).handleResponse(name, status, error, response, headers);
    }

    /**
     * Kind 5 resolves the Context from the provider and returns its package name. Every other kind
     * builds a new ConfigWrapper around the provider's current ProvidedConfig on each call.
     */
    @Override
    public Object get() {
        switch (this.kind) {
            case 5:
                InstanceProvider contextProvider = (InstanceProvider) this.value;
                String packageName = ((Context) contextProvider.get()).getPackageName();
                if (packageName != null) {
                    return packageName;
                }
                // A null package name is reported through DispatchHelper.throwNullPointer rather
                // than handed back to the caller as a value.
                DispatchHelper.throwNullPointer("Cannot return null from a non-@Nullable @Provides method");
                return null;
            default:
                return new ConfigWrapper((ProvidedConfig) ((ValueProvider) this.value).get());
        }
    }

    @Override
    public ProfileStoreBoundaryInterface getProfileStore() {
        return (ProfileStoreBoundaryInterface) CharClass.castTo(ProfileStoreBoundaryInterface.class,
                ((WebViewProviderFactoryBoundaryInterface) this.value).getProfileStore());
    }

    @Override
    public StaticsBoundaryInterface getStatics() {
        return (StaticsBoundaryInterface) CharClass.castTo(StaticsBoundaryInterface.class,
                ((WebViewProviderFactoryBoundaryInterface) this.value).getStatics());
    }

    @Override
    public ContentInfo getWrapped() {
        // Returns the held instance itself, not a copy.
        return (ContentInfo) this.value;
    }

    @Override
    public int getSource() {
        return ((ContentInfo) this.value).getSource();
    }

    /**
     * The task argument is ignored. The held list is copied first, so whenAll gets a snapshot of
     * its contents at this moment, even though the kind 20 constructor keeps the caller's list by
     * reference.
     */
    @Override
    public Object then(Task task) {
        List list = (List) this.value;
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(list);
        return ErrorCodeMapper.whenAll(arrayList);
    }

    /** Adds every element of an array, collection, iterable or iterator to the held list. */
    public void spread(Object item) {
        // Requires value to be an ArrayList, as the kind 26 constructor supplies. A null item adds
        // nothing.
        ArrayList items = (ArrayList) this.value;
        if (item != null) {
            // Starting from [a], spread(new Object[]{b, c}) gives [a, b, c], with capacity grown
            // once beforehand. A primitive array such as int[] is not an Object[] and ends in the
            // exception below.
            if (item instanceof Object[]) {
                Object[] array = (Object[]) item;
                if (array.length > 0) {
                    items.ensureCapacity(items.size() + array.length);
                    Collections.addAll(items, array);
                }
            } else if (item instanceof Collection) {
                items.addAll((Collection) item);
            } else if (item instanceof Iterable) {
                for (Object element : (Iterable) item) {
                    items.add(element);
                }
            } else if (item instanceof Iterator) {
                Iterator iterator = (Iterator) item;
                while (iterator.hasNext()) {
                    items.add(iterator.next());
                }
            } else {
                throw new UnsupportedOperationException("Don't know how to spread "
                        + String.valueOf(item.getClass()));
            }
        }
    }

    public void reset() {
    }

    public void handleEvent(me measurement) {
    }

    public void release() {
    }

    @Override
    public void onSuccess(Object result) {
        ((WorkSession) ((ValueHolder) this.value).value).runner.onFinished();
    }

    /** Returns the reader's buffer to the shared pool while the pool stays under its size limit. */
    public void releaseBuffer() {
        StreamReader reader = (StreamReader) this.value;
        BytePool pool = BytePool.INSTANCE;
        byte[] bytes = reader.buffer.array();
        // Locking the pool keeps the size check, the size update and the append together against
        // other threads that lock the same pool.
        synchronized (pool) {
            int size = pool.size;
            // A buffer is kept only if its length plus the current size stays below MAX_SIZE, and
            // otherwise it is dropped. With size 0 and a 1000-byte array, the array is appended
            // and size becomes 500.
            if (bytes.length + size < PoolLimits.MAX_SIZE) {
                pool.size = size + bytes.length / 2;
                pool.arrays.addLast(bytes);
            }
        }
    }

    /**
     * Must run on the worker thread. When the stored session has timed out at the current wall
     * time, startNewSession is set. A session starts right away only if the process is in the
     * foreground; otherwise the flag stays set for a later updateSession.
     */
    public void checkForegroundSession() {
        SessionComponent component = (SessionComponent) this.value;
        component.checkOnWorkerThread();
        SessionHolder holder = (SessionHolder) component.owner;
        PreferenceStore preferences = holder.preferences;
        SessionHolder.ensureInitialized(preferences);
        holder.clock.getClass();
        if (preferences.isSessionTimedOut(System.currentTimeMillis())) {
            PreferenceStore currentPreferences = holder.preferences;
            SessionHolder.ensureInitialized(currentPreferences);
            currentPreferences.startNewSession.set(true);
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(info);
            // 100 is the foreground importance level
            if (info.importance == 100) {
                DiagnosticLog logger = holder.logger;
                SessionHolder.ensureLogger(logger);
                logger.debug.log("Detected application was in foreground");
                // The elapsed argument is SystemClock.elapsedRealtime() only when
                // ELAPSED_REALTIME_FLAG is on, and 0 otherwise.
                startSession(System.currentTimeMillis(),
                        holder.config.getBoolean(null, FlagRegistry.ELAPSED_REALTIME_FLAG) ? SystemClock.elapsedRealtime() : 0L);
            }
        }
    }

    /**
     * Requires the worker thread and an initialized component. The timeout check runs before
     * lastActiveTime is overwritten with timeMillis. A session starts if the flag was set here or
     * left set earlier by checkForegroundSession.
     */
    public void updateSession(long timeMillis, long elapsedMillis) {
        SessionComponent component = (SessionComponent) this.value;
        component.checkOnWorkerThread();
        component.checkInitialized();
        SessionHolder holder = (SessionHolder) component.owner;
        PreferenceStore preferences = holder.preferences;
        SessionHolder.ensureInitialized(preferences);
        if (preferences.isSessionTimedOut(timeMillis)) {
            SessionHolder.ensureInitialized(preferences);
            preferences.startNewSession.set(true);
            holder.getLifecycleTracker().onSessionReset();
        }
        SessionHolder.ensureInitialized(preferences);
        preferences.lastActiveTime.set(timeMillis);
        if (preferences.startNewSession.get()) {
            startSession(timeMillis, elapsedMillis);
        }
    }

    /**
     * Does nothing unless the holder is enabled. The session id is timeMillis in whole seconds:
     * 5,000,999 ms gives 5000. That id is set as the "_sid" user property, stored, and sent with
     * the "_s" event.
     */
    public void startSession(long timeMillis, long elapsedMillis) {
        SessionComponent component = (SessionComponent) this.value;
        component.checkOnWorkerThread();
        SessionHolder holder = (SessionHolder) component.owner;
        if (holder.isEnabled()) {
            PreferenceStore preferences = holder.preferences;
            SessionHolder.ensureInitialized(preferences);
            preferences.lastActiveTime.set(timeMillis);
            holder.clock.getClass();
            // This reading is only logged. The events below use the elapsedMillis passed in by the
            // caller.
            long elapsedRealtime = SystemClock.elapsedRealtime();
            DiagnosticLog logger = holder.logger;
            SessionHolder.ensureLogger(logger);
            logger.debug.logValue(elapsedRealtime, "Session started, time");
            long sessionId = timeMillis / 1000L;
            EventLogger events = holder.eventLogger;
            SessionHolder.ensureComponent(events);
            events.setUserProperty(timeMillis, Long.valueOf(sessionId), "auto", "_sid");
            SessionHolder.ensureInitialized(preferences);
            preferences.sessionId.set(sessionId);
            // Clearing the flag stops updateSession from starting another session until a timeout
            // sets it again.
            preferences.startNewSession.set(false);
            Bundle bundle = new Bundle();
            bundle.putLong("_sid", sessionId);
            SessionHolder.ensureComponent(events);
            events.logTimedEvent(timeMillis, elapsedMillis, bundle, "auto", "_s");
            String referrer = preferences.firstReferrer.get();
            // The "_ssr" event with the "_ffr" referrer is logged only when a non-empty first
            // referrer is stored.
            if (!TextUtils.isEmpty(referrer)) {
                Bundle referrerBundle = new Bundle();
                referrerBundle.putString("_ffr", referrer);
                SessionHolder.ensureComponent(events);
                events.logTimedEvent(timeMillis, elapsedMillis, referrerBundle, "auto", "_ssr");
            }
        }
    }

    /**
     * Kind 7 wraps the ContentInfo's own text, and every other kind falls back to Object.toString.
     */
    public String toString() {
        switch (this.kind) {
            case 7:
                return "ContentInfoCompat{" + ((ContentInfo) this.value) + "}";
            default:
                return super.toString();
        }
    }

    @Override
    public void onError(Bundle bundle) {
        AdCallback callback = (AdCallback) this.value;
        if (callback != null) {
            try {
                callback.onError(bundle);
            } catch (RemoteException e) {
                AdLogger.error("RemoteException in onError", e);
            }
        }
    }

    @Override
    public void onShown(Bundle bundle) {
        AdCallback callback = (AdCallback) this.value;
        if (callback != null) {
            try {
                callback.onShown(bundle);
            } catch (RemoteException e) {
                AdLogger.error("RemoteException in onShown", e);
            }
        }
    }

    /**
     * Stores measurement as value with kind 22.
     */
    public TypedHolder(hd measurement, ModuleConfig moduleConfig) {
        this.kind = 22;
        this.value = measurement;
    }

    public TypedHolder(Object owner, int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    /**
     * The list is kept by reference, so later changes made by the caller show up in the next
     * then() snapshot.
     */
    public TypedHolder(List list) {
        this.kind = 20;
        this.value = (List) list;
    }

    /**
     * Builds a provider graph: a context module, a cached time provider, a kind 15 KindProvider
     * and a cached ServiceFactory. The graph ends in a cached kind 23 ValueHolder, which becomes
     * value.
     */
    public TypedHolder(Context context) {
        this.kind = 24;
        ContextModule contextModule = new ContextModule(context, 1);
        CachedProvider timeProvider = CachedProvider.of(TimeModule.INSTANCE);
        KindProvider kindProvider = new KindProvider(15, contextModule);
        CachedProvider serviceProvider = CachedProvider.of(new ServiceFactory(contextModule, timeProvider, kindProvider));
        this.value = CachedProvider.of(new ValueHolder(23, serviceProvider));
    }

    /**
     * value is assigned before the null check, and a null typedHolder then throws
     * NullPointerException, so no holder is returned.
     */
    public TypedHolder(TypedHolder typedHolder, ValueHolder valueHolder) {
        this.kind = 18;
        this.value = valueHolder;
        Objects.requireNonNull(typedHolder);
    }

    public TypedHolder(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    public TypedHolder(View view) {
        this.kind = 8;
        // On API level 30 and above, the view goes into a ViewController. Below that it goes into
        // a kind 8 ValueHolder, so code reading value must handle both types.
        if (Build.VERSION.SDK_INT >= 30) {
            ViewController controller = new ViewController(8, view);
            controller.view = view;
            this.value = controller;
        } else {
            this.value = new ValueHolder(8, view);
        }
    }

    /**
     * releaseBuffer expects this kind, whose StreamReader decodes the stream with
     * Charsets.DEFAULT.
     */
    public TypedHolder(InputStream inputStream) {
        this.kind = 10;
        this.value = new StreamReader(inputStream, Charsets.DEFAULT);
    }

    public TypedHolder(ContentInfo contentInfo) {
        this.kind = 7;
        // Dereferences contentInfo so that a null argument throws NullPointerException before
        // anything is stored.
        contentInfo.getClass();
        this.value = (ContentInfo) contentInfo;
    }
}
