/*
 * Shows the activity's apps as check rows for choosing which apps use the proxy. applyFilter
 * narrows allEntries by the search text into visibleItems. getView builds or reuses a row and
 * binds it to one entry. Check state follows the activity's mode and excluded set, and a row tap
 * goes through ClickDispatcher branch 0.
 */
package app.dispatch3

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zero.ping.vpn.R
import com.zero.ping.vpn.ui.AppProxyActivity

import proxy.AppEntry
import proxy.ProxyMode

class AppProxyAdapter(
    val activity: AppProxyActivity,
) : BaseAdapter() {
    var visibleItems: List<AppEntry> = emptyList()

    /**
     * The query is trimmed and matched case-insensitively as a substring of the label or package
     * name, so " mail " keeps an app labelled Gmail. An empty query keeps every entry.
     */
    fun applyFilter() {
        val query = activity.query.text.toString().trim()
        visibleItems = activity.allEntries.filter {
            query.isEmpty() ||
                it.label.contains(query, ignoreCase = true) ||
                it.packageName.contains(query, ignoreCase = true)
        }
        notifyDataSetChanged()
    }

    override fun getCount(): Int = visibleItems.size

    override fun getItem(position: Int): AppEntry = visibleItems[position]

    /**
     * Ids are positions in the filtered list, so the same id can name a different app after a new
     * filter.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val row = (convertView as? LinearLayout) ?: LinearLayout(activity).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(activity.dp(4), activity.dp(10), activity.dp(4), activity.dp(10))
            addView(ImageView(activity), LinearLayout.LayoutParams(activity.dp(40), activity.dp(40)))
            addView(
                LinearLayout(activity).apply {
                    orientation = LinearLayout.VERTICAL
                    setPadding(activity.dp(12), 0, activity.dp(6), 0)
                    addView(TextView(activity).apply { textSize = 15f; setTextColor(Color.BLACK) })
                    addView(TextView(activity).apply { textSize = 11f; setTextColor(Color.GRAY) })
                    addView(TextView(activity).apply { textSize = 12f; setTextColor(Color.DKGRAY) })
                },
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f),
            )
            addView(
                CheckBox(activity).apply {
                    // The box ignores taps and focus, so the row's own click listener receives
                    // them.
                    isClickable = false
                    isFocusable = false
                },
            )
        }

        // Binding relies on the child order built above: the icon is at 0, the text column (label,
        // package, policy note) is at 1 and the check box is at 2.
        val item = visibleItems[position]
        row.getChildAt(0).let { it as ImageView }.setImageDrawable(item.icon)
        val texts = row.getChildAt(1) as LinearLayout
        (texts.getChildAt(0) as TextView).text = item.label
        (texts.getChildAt(1) as TextView).text = item.packageName
        (texts.getChildAt(2) as TextView).apply {
            setText(R.string.app_proxy_policy_excluded)
            visibility = if (item.policyExcluded) View.VISIBLE else View.GONE
        }
        (row.getChildAt(2) as CheckBox).apply {
            // In ALL mode the box is disabled and is checked unless the app is policy-excluded. A
            // policy-excluded app is disabled and unchecked. Any other app is enabled and is
            // checked when its package is in the excluded set.
            isEnabled = activity.mode != ProxyMode.ALL && !item.policyExcluded
            isChecked = when {
                activity.mode == ProxyMode.ALL -> !item.policyExcluded
                item.policyExcluded -> false
                else -> activity.excluded.contains(item.packageName)
            }
            contentDescription = item.label
        }
        // A fresh listener is set on every bind, so a reused row toggles the item it now shows.
        row.setOnClickListener(ClickDispatcher(activity, 0, item))
        return row
    }
}
