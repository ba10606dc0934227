/*
 * Thin wrappers that register a view's insets listener or ask for insets to be dispatched again.
 */
package insets

import android.view.View

object ViewInsetsHelper {
    fun setOnApplyWindowInsetsListener(view: View, listener: View.OnApplyWindowInsetsListener) {
        view.setOnApplyWindowInsetsListener(listener)
    }
}

fun View.installWindowInsets() {
    requestApplyInsets()
}
