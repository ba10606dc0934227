package com.zero.ping.vpn.ui

import android.app.Activity
import android.view.View
import android.widget.TextView

/**
 * The Premium screen: the monthly and yearly plans and the subscribe button.
 */
class PremiumActivity : Activity() {
    var selectedPlan = "yearly"
    var monthlyOption: View? = null
    var yearlyOption: View? = null
    var monthlyRadio: TextView? = null
    var yearlyRadio: TextView? = null

    fun updateOptionBackground(view: View, selected: Boolean) {
        view.isSelected = selected
    }
}
