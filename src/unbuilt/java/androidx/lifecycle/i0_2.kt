/*
 * Registers a saved-state provider under a fixed registry key at most once per owner. Registration
 * is allowed only while the owner's lifecycle state is l_2.INITIALIZED or l_2.CREATED. If the key
 * is absent, a k0_2 built from the registry and the owner is appended to the registry's linked
 * provider map. A ProviderObserver wrapping it is then added to the owner's lifecycle. If the key
 * is present, nothing changes.
 */
package androidx.lifecycle

import app.dispatch3.ErrorReporter
import linkedmap.LinkedEntry
import savedstate.ProviderObserver
import savedstate.RegistryOwner
import savedstate.StateProvider

abstract class i0_2 {
    companion object {
        @JvmField
        val a = n0()

        @JvmField
        val b = n0()

        @JvmField
        val c = n0()

        @JvmStatic
        fun a(owner: RegistryOwner) {
            val currentState = owner.lifecycle.currentState
            // Any other state reports "Failed requirement." and returns without registering.
            if (currentState != l_2.INITIALIZED && currentState != l_2.CREATED) {
                ErrorReporter.e("Failed requirement.")
                return
            }

            val savedStateRegistry = owner.savedStateRegistry

            var entry: StateProvider? = null
            // Linear scan for the key. When it is found, the method ends unchanged, so repeated
            // calls are harmless.
            for ((key, value) in savedStateRegistry.providers) {
                if (key == "androidx.lifecycle.internal.SavedStateHandlesProvider") {
                    entry = value
                    break
                }
            }

            if (entry == null) {
                // The owner must also be a ViewModelStoreOwner, or this cast throws.
                val provider = k0_2(owner.savedStateRegistry, owner as ViewModelStoreOwner)

                val map = owner.savedStateRegistry.providers
                // The scan found nothing, so this lookup is normally null. A non-null entry skips
                // insertion and leads to the report at 307.
                val existing = map.getEntry("androidx.lifecycle.internal.SavedStateHandlesProvider")
                var existingValue: StateProvider? = null

                if (existing != null) {
                    existingValue = existing.value
                } else {
                    val newValue = LinkedEntry("androidx.lifecycle.internal.SavedStateHandlesProvider", provider)
                    // Appends to the doubly linked list: size grows, and the new entry becomes the
                    // tail, or both head and tail when the list is empty.
                    map.size++
                    val last = map.tail

                    if (last == null) {
                        map.head = newValue
                        map.tail = newValue
                    } else {
                        last.next = newValue
                        newValue.previous = last
                        map.tail = newValue
                    }
                }

                if (existingValue == null) {
                    // The observer is added only after a fresh insertion.
                    owner.lifecycle.addObserver(ProviderObserver(2, provider))
                    return
                }

                ErrorReporter.e("SavedStateProvider with the given key is already registered")
            }
        }
    }
}
