/*
 * Backs the per-app proxy list by filtering the activity's appEntries by the search text and
 * building each row in code. getCount, getItem and getView read only visibleItems, which starts
 * empty, so applyFilter must run whenever appEntries or the search text change. Each row shows an
 * icon, label, package name, an excluded note and a checkbox. The checkbox state is derived from
 * the activity's mode, the entry's excluded flag and selectedPackages. Tapping a row goes to
 * ClickHandler kind 0, which toggles the package and calls refreshUi.
 */
package app.ui

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.proxy.AppEntry
import app.proxy.ProxyMode
import com.zero.ping.vpn.R
import com.zero.ping.vpn.ui.AppProxyActivity

class AppListAdapter(
    val activity: AppProxyActivity,
) : BaseAdapter() {
    /**
     * Filtered snapshot; adapter positions index this list, not appEntries.
     */
    var visibleItems: List<AppEntry> = emptyList()

    fun applyFilter() {
        val query = activity.searchView.text.toString().trim()
        visibleItems = activity.appEntries.filter {
            // A blank query after trimming keeps every entry; otherwise an entry passes on a
            // case-insensitive substring match in either label or package name, e.g. "MAP" matches
            // a label "Maps".
            query.isEmpty() || it.label.contains(query, ignoreCase = true) || it.packageName.contains(query, ignoreCase = true)
        }
        notifyDataSetChanged()
    }

    override fun getCount(): Int = visibleItems.size

    override fun getItem(position: Int): AppEntry = visibleItems[position]

    /**
     * Ids are positions, so an id names a different entry after the filter changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // The casts below rely on the child order createRow builds: icon, text column, checkbox.
        val row = convertView as? LinearLayout ?: createRow()
        val item = visibleItems[position]

        val icon = row.getChildAt(0) as ImageView
        icon.setImageDrawable(item.icon)

        val text = row.getChildAt(1) as LinearLayout
        (text.getChildAt(0) as TextView).text = item.label
        (text.getChildAt(1) as TextView).text = item.packageName
        val policy = text.getChildAt(2) as TextView
        policy.setText(R.string.app_proxy_policy_excluded)
        policy.visibility = if (item.excluded) View.VISIBLE else View.GONE

        val checkbox = row.getChildAt(2) as CheckBox
        // In ALL mode every non-excluded entry shows checked; otherwise excluded entries show
        // unchecked and the rest show checked only when their package is in selectedPackages.
        val checked = when {
            activity.mode == ProxyMode.ALL -> !item.excluded
            item.excluded -> false
            else -> activity.selectedPackages.contains(item.packageName)
        }
        checkbox.isEnabled = activity.mode != ProxyMode.ALL && !item.excluded
        checkbox.isChecked = checked
        checkbox.contentDescription = item.label

        // A fresh listener on each bind keeps a recycled row tied to its current item.
        row.setOnClickListener(ClickHandler(activity, 0, item))
        return row
    }

    private fun createRow(): LinearLayout {
        return LinearLayout(activity).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(activity.dpToPx(4), activity.dpToPx(10), activity.dpToPx(4), activity.dpToPx(10))
            addView(ImageView(activity), LinearLayout.LayoutParams(activity.dpToPx(40), activity.dpToPx(40)))
            addView(LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(activity.dpToPx(12), 0, activity.dpToPx(6), 0)
                addView(TextView(activity).apply {
                    textSize = 15f
                    setTextColor(Color.BLACK)
                })
                addView(TextView(activity).apply {
                    textSize = 11f
                    setTextColor(Color.GRAY)
                })
                addView(TextView(activity).apply {
                    textSize = 12f
                    setTextColor(Color.DKGRAY)
                })
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(CheckBox(activity).apply {
                // The checkbox only displays state; taps fall through to the row's listener.
                isClickable = false
                isFocusable = false
            })
        }
    }
}
