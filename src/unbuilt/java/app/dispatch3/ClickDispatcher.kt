/*
 * Serves as one click listener for several screens. branch picks the handler, and target and
 * argument are cast to the types that branch expects, so a mismatched pair throws
 * ClassCastException on click. Branches 4 to 8, and every other branch value, pass target,
 * argument and the clicked view on to handler functions.
 */
package app.dispatch3

import android.view.View
import android.widget.CheckBox

import com.zero.ping.vpn.ui.AppProxyActivity
import com.zero.ping.vpn.ui.MainActivity
import com.zero.ping.vpn.ui.PremiumActivity

import proxy.AppEntry
import proxy.ProxyMode

import yads.a1
import yads.a44
import yads.em0
import yads.fb_2
import yads.hm0
import yads.nw0
import yads.r25
import yads.s52
import yads.uv
import yads.w44
import yads.wl0
import yads.yl0

class ClickDispatcher(
    val target: Any,
    val branch: Int,
    val argument: Any,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (branch) {
            0 -> (target as AppProxyActivity).let { activity ->
                val entry = argument as AppEntry
                // Entries can only be toggled outside ALL mode and when not excluded by policy.
                if (activity.mode != ProxyMode.ALL && !entry.policyExcluded) {
                    // remove returns false when the package was absent, so this line flips
                    // membership: an absent package is added and a present one is removed. The new
                    // set is then saved.
                    if (!activity.excluded.remove(entry.packageName)) activity.excluded.add(entry.packageName)
                    activity.saveSelection()
                }
            }
            1 -> MainActivity.onLanguageSelected(target as MainActivity, argument as String, view)
            2 -> MainActivity.onRouteRowClick(target as MainActivity, argument as RouteUiItem, view)
            // Both option rows and both radio marks are redrawn from selectedPlan. "monthly" or
            // "yearly" marks one of them, any other string leaves both showing ○, and views that
            // are still null are skipped.
            3 -> (target as PremiumActivity).let { activity ->
                activity.selectedPlan = argument as String
                activity.monthlyOption?.let { activity.updatePlanSelection(it, activity.selectedPlan == "monthly") }
                activity.yearlyOption?.let { activity.updatePlanSelection(it, activity.selectedPlan == "yearly") }
                activity.monthlyRadio?.apply {
                    this.text = if (activity.selectedPlan == "monthly") "●" else "○"
                    setTextColor(if (activity.selectedPlan == "monthly") PremiumColors.blue else PremiumColors.textSecondary)
                }
                activity.yearlyRadio?.apply {
                    this.text = if (activity.selectedPlan == "yearly") "●" else "○"
                    setTextColor(if (activity.selectedPlan == "yearly") PremiumColors.blue else PremiumColors.textSecondary)
                }
            }
            4 -> a1.a(target as a1, argument as yl0, view)
            5 -> a44.a(target as a44, argument as CheckBox, view)
            6 -> fb_2.a(target as fb_2, argument as wl0, view)
            7 -> nw0.a(target as s52, argument as uv, view)
            8 -> r25.a(target as r25, argument as hm0, view)
            else -> w44.a(target as w44, argument as em0, view)
        }
    }
}
