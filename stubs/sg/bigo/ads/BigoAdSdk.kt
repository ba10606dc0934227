// Stand-in for the Bigo Ads SDK (sg.bigo.ads), which Maven Central does not serve: only the
// members the app calls. Initialization always succeeds, on the main thread.
package sg.bigo.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import sg.bigo.ads.api.AdConfig

object BigoAdSdk {
    fun interface InitListener {
        fun onInitialized()
    }

    @Volatile
    private var initialized = false

    @JvmStatic
    fun isInitialized(): Boolean = initialized

    @JvmStatic
    fun initialize(context: Context, config: AdConfig, listener: InitListener?) {
        Handler(Looper.getMainLooper()).post {
            initialized = true
            listener?.onInitialized()
        }
    }
}
