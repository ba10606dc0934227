/*
 * Zero-argument function whose branch is chosen by i, with j as the input for that branch. Case 0
 * gets or creates the l0_2 that the view model store holds under a fixed key. Case 1 invokes a
 * wrapped function and returns its list. Case 2 removes a file's path from FileRegistry.openPaths.
 * Case 3 runs a PendingTask. Any other value checks that a produced file has the preferences_pb
 * extension.
 */
package androidx.lifecycle

import app.dispatch3.MultiTypeAdapter
import datastore.FileRegistry
import extras.EmptyExtras
import extras.ExtrasBundle
import extras.MutableExtras
import java.io.File
import javax.net.ssl.SSLPeerUnverifiedException
import kotlin.jvm.internal.Lambda
import prefs.FileProducer
import tasks.PendingTask

/** Zero-argument function whose body is selected by [i]. */
class j0_2(
    @JvmField val i: Int,
    @JvmField val j: Any?
) : Lambda<Any?>(0), () -> Any? {

    /**
     * Wraps a plain function as case 1.
     */
    constructor(function: () -> Any?) : this(1, function as Lambda<*>)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? =
        when (i) {
            0 -> {
                val owner = j as ViewModelStoreOwner
                val viewModelStore = owner.viewModelStore
                val defaultCreationExtras: ExtrasBundle =
                    if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else EmptyExtras.instance
                val modelClass = l0_2::class.java
                val hashMap = viewModelStore.a
                // isInstance is false for null, so both a missing and a mistyped entry lead to a
                // new l0_2.
                var vm = hashMap["androidx.lifecycle.internal.SavedStateHandlesVM"] as l0_2?
                if (!modelClass.isInstance(vm)) {
                    val creationExtras: ExtrasBundle = MutableExtras(defaultCreationExtras)
                    creationExtras.map[n0.b] = "androidx.lifecycle.internal.SavedStateHandlesVM"
                    vm = try {
                        l0_2()
                    } catch (e: AbstractMethodError) {
                        throw UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.")
                    }
                    // put returns the displaced entry, which receives a() only when one existed.
                    val previousVm = hashMap.put("androidx.lifecycle.internal.SavedStateHandlesVM", vm) as l0_2?
                    previousVm?.a()
                }
                vm
            }

            // The result is cast to List, so a non-list throws. Only SSLPeerUnverifiedException
            // becomes an empty list; other exceptions propagate.
            1 -> {
                try {
                    (j as () -> Any?).invoke() as List<*>
                } catch (e: SSLPeerUnverifiedException) {
                    emptyList<Any?>()
                }
            }

            2 -> {
                val file = j as File
                // The remove happens under openPathsLock, so it does not interleave with other
                // code synchronized on that lock.
                synchronized(FileRegistry.openPathsLock) {
                    FileRegistry.openPaths.remove(file.absolutePath)
                }
                Unit
            }

            3 -> {
                (j as PendingTask).run()
                Unit
            }

            else -> {
                // The extension is the text after the last dot, compared with case:
                // "settings.preferences_pb" passes, while "settings.PREFERENCES_PB" is reported
                // and gives null.
                val file = (j as FileProducer).invoke() as File
                if (file.extension == "preferences_pb") {
                    file.absoluteFile
                } else {
                    MultiTypeAdapter.e(file, " does not match required extension for Preferences file: preferences_pb", "File extension for file: ")
                    null
                }
            }
        }
}
