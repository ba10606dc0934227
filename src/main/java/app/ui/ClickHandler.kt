/*
 * One click listener serves several screens by switching on kind and casting target and payload to
 * that kind's types, so a mismatched pair throws ClassCastException only when clicked. Kind 0
 * toggles an app's selection, kinds 1 and 2 forward to MainActivity handlers, kind 3 updates the
 * premium plan choice, and other kinds do nothing.
 */
package app.ui

import android.view.View
import app.proxy.AppEntry
import app.proxy.ProxyMode
import com.zero.ping.vpn.ui.AppProxyActivity
import com.zero.ping.vpn.ui.MainActivity
import com.zero.ping.vpn.ui.PremiumActivity

class ClickHandler(
    val target: Any,
    val kind: Int,
    val payload: Any,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val activity = target as AppProxyActivity
                val app = payload as AppEntry
                // Matches the adapter's disabled checkbox: no change in ALL mode or for excluded
                // apps.
                if (activity.mode != ProxyMode.ALL && !app.excluded) {
                    // remove returns false when the package is absent, so one tap flips
                    // membership.
                    if (!activity.selectedPackages.remove(app.packageName)) {
                        activity.selectedPackages.add(app.packageName)
                    }
                    activity.refreshUi()
                }
            }
            1 -> MainActivity.onLanguageSelected(target as MainActivity, payload as String, view)
            2 -> MainActivity.onRouteClick(target as MainActivity, payload as RouteUiItem, view)
            3 -> {
                val activity = target as PremiumActivity
                val option = payload as String
                // Both options are redrawn from the new plan, so "monthly" or "yearly" marks
                // exactly one as chosen, while any other string marks neither.
                activity.selectedPlan = option
                activity.monthlyOption?.let { activity.updateOptionBackground(it, option == "monthly") }
                activity.yearlyOption?.let { activity.updateOptionBackground(it, activity.selectedPlan == "yearly") }
                activity.monthlyRadio?.apply {
                    text = if (activity.selectedPlan == "monthly") {
                        "●"
                    } else {
                        "○"
                    }
                    setTextColor(if (activity.selectedPlan == "monthly") ThemeColors.accentColor else ThemeColors.mutedColor)
                }
                activity.yearlyRadio?.apply {
                    text = if (activity.selectedPlan == "yearly") {
                        "●"
                    } else {
                        "○"
                    }
                    setTextColor(if (activity.selectedPlan == "yearly") ThemeColors.accentColor else ThemeColors.mutedColor)
                }
            }
        }
    }
}
