/*
 * Keeps four untyped slots (primary, secondary, tertiary, flag) whose contents depend on which
 * constructor ran. Each method casts the slots back to the types one constructor stored, so
 * calling a method from another group throws ClassCastException. The no-argument and session
 * constructors prepare a VIEW intent that buildIntent later finishes. The cache/entry constructor
 * backs openFile, commit, abort and abandon, and all but abandon lock on the cache object. The
 * store/key constructor backs read and write. The output/recorder constructor backs p, o and q,
 * which wrap track outputs of type 3.
 */
package app.browser

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.AudioManager
import android.media.Spatializer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.SparseArray

import com.google.android.gms.internal.ads.ab_2
import com.google.android.gms.internal.ads.d3_2
import com.google.android.gms.internal.ads.i0_2
import com.google.android.gms.internal.ads.j0_2
import com.google.android.gms.internal.ads.j51
import com.google.android.gms.internal.ads.j61
import com.google.android.gms.internal.ads.k3_2
import com.google.android.gms.internal.ads.mb_2
import com.google.android.gms.internal.ads.mi
import com.google.android.gms.internal.ads.nu
import com.google.android.gms.internal.ads.o51
import com.google.android.gms.internal.ads.qd1
import com.google.android.gms.internal.ads.r2_2
import com.google.android.gms.internal.ads.r7_2
import com.google.android.gms.internal.ads.v7
import com.google.android.gms.internal.ads.zy

import app.session.a1

import app.util2.z_2

import java.io.File
import java.io.FileNotFoundException
import java.util.Objects
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference

import app.events.y_2

import m.d2_2

import tc.w_2

/**
 * Shared holder whose fields take a different meaning depending on the constructor used:
 * custom tab intent building, disk cache entry editing, spatializer state tracking,
 * track output wrapping and a cached string preference.
 */
class CustomTabsBuilder : com.google.android.gms.internal.ads.k_2, r2_2 {
    /**
     * Main object of the chosen mode: the intent, the entry, the preference key, the wrapped
     * output, the spatializer or the key reference.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Second slot, for example the color holder, the written-index array, the cached preference
     * value, the recorder or the handler.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Its meaning depends on the mode: the instant-apps setting for intents, "finished" for
     * editors, "loaded" for preferences, "a non-3/5 type was requested" for outputs, and a nonzero
     * immersive level for the spatializer.
     */
    @JvmField
    var flag: Boolean = false

    /**
     * Third slot, for example the cache, the preference store, the output SparseArray, the
     * listener or the ActivityOptions.
     */
    @JvmField
    var tertiary: Any? = null

    /**
     * Registers a spatializer state listener when an AudioManager is available; otherwise every
     * slot stays null and flag stays false.
     */
    constructor(context: Context?, runnable: Runnable?, spatializationDisabled: Boolean?) {
        val manager: AudioManager?
        if (context == null) {
            manager = null
        } else {
            manager = zy.r(context)
        }
        // A null argument counts as not disabled, so only an explicit true skips registration.
        if (manager != null && (spatializationDisabled == null || !spatializationDisabled)) {
            val spatializer: Spatializer = manager.spatializer
            primary = spatializer
            // An immersive level of 0 is the platform's "no immersive support" value, so flag is
            // false in that case.
            flag = spatializer.immersiveAudioLevel != 0
            // requireNonNull throws when the constructing thread has no Looper, so this
            // constructor must run on a looper thread.
            val handler = Handler(Objects.requireNonNull(Looper.myLooper()))
            secondary = handler
            val listener = i0_2(this, runnable)
            tertiary = listener
            spatializer.addOnSpatializerStateChangedListener(j0_2(handler, 0), listener)
        } else {
            primary = null
            flag = false
            secondary = null
            tertiary = null
        }
    }

    /**
     * Ends the edit without keeping it. A second commit or abort fails the check with
     * IllegalStateException, and cache.g gets false only while the entry's g still refers to this
     * object.
     */
    fun abort() {
        val cache = tertiary as hc.i
        synchronized(cache) {
            check(!flag)
            if ((primary as hc.e_2).g == this) {
                cache.g(this, false)
            }
            flag = true
        }
    }

    /**
     * Builds one item for each index below group.a and collects them in a growing array, then
     * passes the count and the array to o51.A.
     */
    override fun b(rendererIndex: Int, group: mi, selected: IntArray?): j61 {
        val params = secondary as com.google.android.gms.internal.ads.i?
        val base = com.google.android.gms.internal.ads.d_2(
            primary as com.google.android.gms.internal.ads.o_2?,
            params
        )
        (tertiary as IntArray)[rendererIndex]
        qd1.v(4, "initialCapacity")
        var items = arrayOfNulls<Any>(4)
        var index = 0
        var count = 0
        // selected must be non-null and hold at least group.a entries, or !! or the index throws.
        while (index < group.a) {
            val item = com.google.android.gms.internal.ads.b_2(
                rendererIndex, group, index, params, selected!![index], flag, base
            )
            val length = items.size
            val needed = count + 1
            // With length 4, the fifth item gives needed 5; the array is copied only when j51.d
            // returns more than 4, and the copy keeps the earlier items in order.
            val capacity = j51.d(length, needed)
            if (capacity > length) {
                items = items.copyOf(capacity)
            }
            items[count] = item
            index++
            count = needed
        }
        return o51.A(count, items)
    }

    /**
     * Completes the intent in a fixed order and returns it together with an options bundle, which
     * may be null.
     */
    fun buildIntent(): p.l_2 {
        val intent = primary as Intent
        val hasSession = intent.hasExtra("android.support.customtabs.extra.SESSION")
        // When no session callback was supplied, a null binder is stored under the session key, so
        // that extra is always present.
        if (!hasSession) {
            val sessionBundle = Bundle()
            sessionBundle.putBinder("android.support.customtabs.extra.SESSION", null)
            intent.putExtras(sessionBundle)
        }
        // Both intent constructors set flag to true, so instant apps stay enabled unless flag is
        // changed.
        intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", flag)
        val colors = secondary as k2.c_2
        val toolbarColor = colors.d as Int?
        val secondaryToolbarColor = colors.e as Int?
        val colorBundle = Bundle()
        // A null color is left out of the bundle entirely rather than written as a default.
        if (toolbarColor != null) {
            colorBundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor)
        }
        if (secondaryToolbarColor != null) {
            colorBundle.putInt("android.support.customtabs.extra.SECONDARY_TOOLBAR_COLOR", secondaryToolbarColor)
        }
        intent.putExtras(colorBundle)
        intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0)
        val language = p.j_2.a()
        // The language is added only when it is non-empty and no Accept-Language entry exists yet,
        // and any headers already in the bundle are kept.
        if (!TextUtils.isEmpty(language)) {
            val headers: Bundle
            if (intent.hasExtra("com.android.browser.headers")) {
                headers = intent.getBundleExtra("com.android.browser.headers")!!
            } else {
                headers = Bundle()
            }
            if (!headers.containsKey("Accept-Language")) {
                headers.putString("Accept-Language", language)
                // The bundle is stored again because it may be a new one created just above.
                intent.putExtra("com.android.browser.headers", headers)
            }
        }
        // On API 34 and above, an ActivityOptions is created if none is set and then passed to
        // p.k_2.a with false.
        if (Build.VERSION.SDK_INT >= 34) {
            if (tertiary as ActivityOptions? == null) {
                tertiary = p.i.a()
            }
            p.k_2.a(tertiary as ActivityOptions?, false)
        }
        val options = tertiary as ActivityOptions?
        val optionsBundle = options?.toBundle()
        return p.l_2(intent, optionsBundle)
    }

    /**
     * Same steps as abort, except that cache.g receives true.
     */
    fun commit() {
        val cache = tertiary as hc.i
        synchronized(cache) {
            check(!flag)
            if ((primary as hc.e_2).g == this) {
                cache.g(this, true)
            }
            flag = true
        }
    }

    /**
     * Has no lock and no check, unlike commit and abort. If cache.m is set, it calls cache.g with
     * false; otherwise it only sets the entry's f field.
     */
    fun abandon() {
        val entry = primary as hc.e_2
        if (entry.g == this) {
            val cache = tertiary as hc.i
            if (cache.m) {
                cache.g(this, false)
                return
            }
            entry.f = true
        }
    }

    /**
     * Returns a sink for file index of the entry. If the entry's e field is false, written[index]
     * is set first, so index must be 0 or 1.
     */
    fun openFile(index: Int): w_2 {
        val cache = tertiary as hc.i
        synchronized(cache) {
            check(!flag)
            if ((primary as hc.e_2).g == this) {
                if (!(primary as hc.e_2).e) {
                    val written = secondary as BooleanArray
                    written[index] = true
                }
                val file = (primary as hc.e_2).d[index] as File
                val sink: tc.b_2
                try {
                    // After a first FileNotFoundException, the parent directories are created and
                    // the open is tried once more; a second failure returns tc.e_2().
                    sink = try {
                        z_2.t(file)
                    } catch (e: FileNotFoundException) {
                        file.parentFile.mkdirs()
                        z_2.t(file)
                    }
                } catch (e: FileNotFoundException) {
                    return tc.e_2()
                }
                // The sink is wrapped together with c1.b_2 built from the cache and this object.
                return hc.j_2(sink, c1.b_2(cache, 1, this))
            }
            // The same tc.e_2 result is returned when the entry's g no longer refers to this
            // object.
            return tc.e_2()
        }
    }

    /**
     * The first call loads the value from store.w() and caches it even when it is null. Later
     * calls return the cache and never read the store again.
     */
    fun read(): String? {
        if (!flag) {
            flag = true
            val store = tertiary as a1
            val key = primary as String?
            secondary = store.w().getString(key, null)
        }
        return secondary as String?
    }

    /**
     * Updates the cache at once but leaves flag unchanged, so a first read after write still loads
     * from the store.
     */
    fun write(value: String?) {
        val editor: SharedPreferences.Editor = (tertiary as a1).w().edit()
        editor.putString(primary as String?, value)
        editor.apply()
        secondary = value
    }

    /**
     * Forwards the call first; then, only if some non-3/5 type was requested, sets i on every
     * cached wrapper.
     */
    override fun o() {
        (primary as r2_2).o()
        if (flag) {
            var index = 0
            while (true) {
                val outputs = tertiary as SparseArray<*>
                if (index >= outputs.size()) {
                    return
                }
                (outputs.valueAt(index) as v7).i = true
                index++
            }
        }
    }

    /**
     * Only type 3 is wrapped and cached per id, so p(7, 3) twice returns the same v7. A call such
     * as p(7, 1) goes straight to the output and sets flag.
     */
    override fun p(id: Int, type: Int): k3_2 {
        val output = primary as r2_2
        if (type != 3 && type != 5) {
            flag = true
        }
        if (type != 3) {
            return output.p(id, type)
        }
        @Suppress("UNCHECKED_CAST")
        val outputs = tertiary as SparseArray<v7>
        val existing = outputs.get(id)
        if (existing != null) {
            return existing
        }
        val created = v7(output.p(id, 3), secondary as r7_2?)
        outputs.put(id, created)
        return created
    }

    override fun q(metadataOutput: d3_2?) {
        (primary as r2_2).q(metadataOutput)
    }

    /**
     * Leaves tertiary null; flag starts false.
     */
    constructor(source: Any?, options: ab_2?) {
        flag = false
        primary = source
        secondary = options
        tertiary = null
    }

    constructor(output: r2_2?, recorder: r7_2?) {
        primary = output
        secondary = recorder
        tertiary = SparseArray<v7>()
    }

    /**
     * y_2.e runs on the key before it is stored; secondary stays null and flag stays false until
     * the first read.
     */
    constructor(store: a1?, key: String?) {
        tertiary = store
        y_2.e(key)
        primary = key
    }

    constructor(owner: mb_2?) {
        flag = false
        primary = null
        secondary = null
        tertiary = owner
    }

    /**
     * The size passed to b7.d_2 is 8192 when large is true and 1024 otherwise; the reference
     * starts with its mark false.
     */
    constructor(metadata: d2_2?, large: Boolean) {
        tertiary = metadata
        secondary = AtomicReference<Any?>(null)
        flag = large
        val keys = b7.d_2(if (large) 8192 else 1024)
        primary = AtomicMarkableReference(keys, false)
    }

    constructor(context: Context?, name: String?, config: nu?, enabled: Boolean) {
        primary = context
        secondary = name
        tertiary = config
        flag = enabled
    }

    /**
     * Creates a plain VIEW intent with no package and no session; buildIntent fills in the rest.
     */
    constructor() {
        primary = Intent("android.intent.action.VIEW")
        secondary = k2.c_2(3)
        flag = true
    }

    constructor(session: p.o_2?) {
        val intent = Intent("android.intent.action.VIEW")
        primary = intent
        secondary = k2.c_2(3)
        flag = true
        // Without a session the intent has no package, and buildIntent later adds the null session
        // binder.
        if (session != null) {
            intent.setPackage(session.d.packageName)
            val callback = session.c
            val bundle = Bundle()
            bundle.putBinder("android.support.customtabs.extra.SESSION", callback)
            intent.putExtras(bundle)
        }
    }

    /**
     * The written array exists only when the entry's e field is false, and its size of 2 limits
     * openFile to indices 0 and 1.
     */
    constructor(cache: hc.i, entry: hc.e_2) {
        tertiary = cache
        primary = entry
        val written: BooleanArray?
        if (entry.e) {
            written = null
        } else {
            written = BooleanArray(2)
        }
        secondary = written
    }

    /**
     * Leaves every slot null and flag false.
     */
    constructor(ignored: Int)
}
