// SDK-only cases and members cut from app.ping.PingTester (built at src/main/java/app/ping/PingTester.kt); not compiled.
import ads.AdCallback
import android.content.Context
import android.util.Log
import com.google.android.gms.internal.ads.df
import com.google.android.gms.internal.ads.oe0
import com.google.android.gms.internal.ads.tu1
import com.google.android.gms.internal.ads.u80
import com.google.android.gms.internal.ads.uu1
import modules.VersionLookup
    /**
     * Dispatches the appropriate callback based on [type].
     */
    override fun a_5(inlineEvent: Any) {
        // Type 3 expects an AdCallback. Types 7 and 8, and every other type, call different uu1
        // methods, all with timeoutMs.
        when (type) {
            3 -> (inlineEvent as AdCallback).onEvent(timeoutMs)
            7 -> (inlineEvent as uu1).b(timeoutMs)
            8 -> (inlineEvent as uu1).d(timeoutMs)
            else -> (inlineEvent as uu1).a(timeoutMs)
        }
    }
    override fun checkFlag(
        context: Context,
        componentType: String,
        enabled: Boolean
    ): Int = 0

    override fun getTimeoutMs(context: Context, flag: String): Int = timeoutMs
    fun log(vararg lowByte: Throwable) {
        if (timeoutMs <= 3 && lowByte.size >= 1) {
            val first = lowByte[0]
        }
    }

    fun e(tag: String, message: String, vararg throwables: Throwable) {
        // Lower timeoutMs is more verbose: errors log at timeoutMs <= 6, warnings at <= 5, and info at <= 4.
        // Only the first throwable is passed on.
        if (timeoutMs <= 6) {
            if (throwables.size >= 1) {
                Log.e(tag, message, throwables[0])
                return
            }
            Log.e(tag, message)
        }
    }

    fun i(tag: String, message: String, vararg throwables: Throwable) {
        if (timeoutMs <= 4) {
            if (throwables.size >= 1) {
                Log.i(tag, message, throwables[0])
                return
            }
            Log.i(tag, message)
        }
    }

    fun w(tag: String, message: String, vararg throwables: Throwable) {
        if (timeoutMs <= 5) {
            if (throwables.size >= 1) {
                Log.w(tag, message, throwables[0])
                return
            }
            Log.w(tag, message)
        }
    }

    fun toStatusCode(): Int = when (timeoutMs) {
        2 -> 10
        5 -> 11
        29 -> 12
        42 -> 16
        22 -> 1073741824
        23 -> 15
        else -> 0
    }
    companion object {
        @JvmField
        @Volatile
        var INSTANCE: PingTester? = null

        @JvmStatic
        fun prefixedTag(oldName: String): String {
            // The tag is capped at 23 chars: "WM-" plus at most 20 chars of the name. For example,
            // a 30-char name keeps only its first 20.
            val length = oldName.length
            return StringBuilder(23).run {
                append("WM-")
                if (length >= 20) {
                    append(oldName.substring(0, 20))
                } else {
                    append(oldName)
                }
                this
            }.toString()
        }

        @JvmStatic
        fun getInstance(): PingTester = INSTANCE ?: synchronized(this) {
            INSTANCE ?: PingTester(3, 0).also { INSTANCE = it }
        }
    }
    /**
     * Each secondary constructor fixes type. The copy keeps timeoutMs but uses type 5.
     */
    constructor(other: PingTester) : this(other.timeoutMs, 5)

    constructor() : this(0, 4)

    constructor(clock: tu1, latencyMs: Int) : this(latencyMs, 8)

    constructor(nanos: tu1, result: Int, windowMillis: Long) : this(result, 7)

    constructor(first: tu1, snippet: Int, primary: df, another: df) : this(snippet, 9)
