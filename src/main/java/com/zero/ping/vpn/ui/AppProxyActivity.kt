/*
 * Lets the user edit a per-app proxy policy: a mode (all apps, bypass selected, only selected)
 * plus a set of package names. onCreate reads the stored policy through ProxyHandler into the
 * saved* fields. It seeds the draft mode and selection from the instance-state bundle or that
 * stored policy, builds the whole view tree in code, and loads installed apps on a background
 * thread. Every draft change ends in refreshUi, and hasUnsavedChanges compares the draft with the
 * saved snapshot to decide whether leaving needs confirmation. saveAndFinish validates the draft,
 * writes it only when changed, and returns RESULT_OK with a reconnect flag.
 */
package com.zero.ping.vpn.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import apps.PackageQuery
import app.codec.ProxyHandler
import com.zero.ping.vpn.R
import display.applyWindowFlags
import insets.ViewInsetsHelper
import insets.installWindowInsets
import app.proxy.AppEntry
import app.proxy.ProxyConfig
import app.proxy.ProxyMode
import app.proxy.SettingsStore
import app.tasks2.VpnIntents
import app.ui.AppListAdapter
import app.ui.LocaleHelper
import app.ui.WindowInsetsPaddingListener
import java.util.ArrayList
import java.util.LinkedHashSet

class AppProxyActivity : Activity() {

    /**
     * Maps spinner positions and the bundled draft index to modes (0 ALL, 1 BYPASS_SELECTED, 2
     * ONLY_SELECTED), so it must stay in the same order as the spinner labels.
     */
    val modeOrder = listOf(
        ProxyMode.ALL,
        ProxyMode.BYPASS_SELECTED,
        ProxyMode.ONLY_SELECTED,
    )

    /**
     * The draft being edited; the saved* fields below hold the policy as read in onCreate and are
     * only compared against, never changed here.
     */
    var mode = ProxyMode.ALL
    val selectedPackages = LinkedHashSet<String>()
    var savedMode = ProxyMode.ALL
    var savedPackages = emptySet<String>()
    /**
     * False when the stored policy reports itself invalid, which makes hasUnsavedChanges true
     * regardless of the draft.
     */
    var savedValid = true

    var appEntries = emptyList<AppEntry>()
    /**
     * Stays true until loadApps posts its result; meanwhile refreshUi keeps save and selection
     * buttons disabled and leaves the loading text in the summary.
     */
    var loading = true
    lateinit var listAdapter: AppListAdapter
    lateinit var searchView: EditText
    lateinit var summary: TextView
    lateinit var explanation: TextView
    lateinit var saveButton: Button
    lateinit var selectAllButton: Button
    lateinit var clearButton: Button

    /**
     * True when the persisted status matches Connecting, Verifying or Disconnecting ignoring case,
     * or the phase is exactly preparing or connecting; saveAndFinish refuses to save in those
     * states.
     */
    fun isVpnBusy(): Boolean {
        val state = VpnIntents.loadVpnStatus(this)
        return state.status.equals("Connecting", ignoreCase = true) ||
            state.status.equals("Verifying", ignoreCase = true) ||
            state.status.equals("Disconnecting", ignoreCase = true) ||
            state.connectionPhase in listOf("preparing", "connecting")
    }

    /**
     * Wraps the base context so resources resolve in the locale chosen through LocaleHelper.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.withLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The stored policy is read first so the saved snapshot exists before the draft is seeded
        // from it.
        val current = ProxyHandler(this).readPolicy()
        savedValid = current.valid
        savedMode = current.mode
        savedPackages = current.packages.toSet()
        // A bundled index outside modeOrder, such as 5, gives null from getOrNull and falls back
        // to the saved mode.
        mode = savedInstanceState?.getInt("draft_mode")
            ?.let(modeOrder::getOrNull)
            ?: savedMode
        // The LinkedHashSet drops duplicate names from either source and keeps their order.
        selectedPackages.addAll(
            savedInstanceState?.getStringArrayList("draft_selected")
                ?: current.packages,
        )

        window.applyWindowFlags()

        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            setPadding(dpToPx(20), dpToPx(20), dpToPx(20), dpToPx(16))
            // Right-to-left layout is used only when the resolved locale's language is "ar".
            layoutDirection = if (LocaleHelper.resolveLocale(this@AppProxyActivity).language == "ar") View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
            ViewInsetsHelper.setOnApplyWindowInsetsListener(
                this,
                WindowInsetsPaddingListener(dpToPx(20), dpToPx(20), dpToPx(16)),
            )
        }

        val header = LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
        }
        header.addView(
            TextView(this).apply {
                setText(R.string.app_proxy_title)
                textSize = 23f
                setTextColor(Color.rgb(20, 35, 55))
            },
            LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f),
        )
        header.addView(
            Button(this).apply {
                setText(R.string.nav_back)
                // Same path as the system back key, so unsaved edits prompt before closing.
                setOnClickListener { confirmDiscard() }
            },
        )
        root.addView(header)

        root.addView(
            Spinner(this).apply {
                adapter = ArrayAdapter(
                    this@AppProxyActivity,
                    android.R.layout.simple_spinner_item,
                    listOf(
                        getString(R.string.app_proxy_mode_all),
                        getString(R.string.app_proxy_mode_bypass),
                        getString(R.string.app_proxy_mode_only),
                    ),
                ).also {
                    it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                }
                setSelection(modeOrder.indexOf(mode))
                onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View?,
                        position: Int,
                        id: Long,
                    ) {
                        // An unexpected position falls back to ALL rather than throwing.
                        mode = modeOrder.getOrElse(position) { ProxyMode.ALL }
                        refreshUi()
                    }

                    override fun onNothingSelected(parent: AdapterView<*>) = Unit
                }
            },
            -1,
            dpToPx(52),
        )

        explanation = TextView(this).apply {
            textSize = 14f
            setTextColor(Color.DKGRAY)
        }
        root.addView(explanation)
        root.addView(
            TextView(this).apply {
                setText(R.string.app_proxy_local_notice)
                textSize = 12f
                setTextColor(Color.GRAY)
                setPadding(0, dpToPx(8), 0, dpToPx(8))
            },
        )

        searchView = EditText(this).apply {
            setHint(R.string.app_proxy_search)
            setSingleLine(true)
            addTextChangedListener(
                object : TextWatcher {
                    override fun beforeTextChanged(
                        value: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int,
                    ) = Unit

                    override fun onTextChanged(value: CharSequence?, start: Int, before: Int, count: Int) =
                        Unit

                    // Each edit of the query re-filters the list and redraws the summary and
                    // buttons.
                    override fun afterTextChanged(value: Editable?) {
                        listAdapter.applyFilter()
                        refreshUi()
                    }
                },
            )
        }
        root.addView(searchView)

        summary = TextView(this).apply {
            setText(R.string.app_proxy_loading)
            textSize = 13f
        }
        root.addView(summary)

        root.addView(
            LinearLayout(this).apply {
                selectAllButton = Button(context).apply {
                    setText(R.string.app_proxy_select_all)
                    setOnClickListener {
                        // Adds every loaded app except this app's own package; existing selections
                        // that are not among the loaded apps are kept.
                        appEntries.forEach { entry ->
                            if (entry.packageName != packageName) {
                                selectedPackages.add(entry.packageName)
                            }
                        }
                        refreshUi()
                        listAdapter.applyFilter()
                    }
                }
                clearButton = Button(context).apply {
                    setText(R.string.app_proxy_clear)
                    setOnClickListener {
                        // Also drops selected packages that are not among the loaded apps.
                        selectedPackages.clear()
                        refreshUi()
                        listAdapter.applyFilter()
                    }
                }
                addView(
                    selectAllButton,
                    LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f),
                )
                addView(
                    clearButton,
                    LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f),
                )
            },
        )

        listAdapter = AppListAdapter(this)
        root.addView(
            ListView(this).apply {
                adapter = listAdapter
                dividerHeight = dpToPx(1)
            },
            LinearLayout.LayoutParams(-1, 0, 1f),
        )

        saveButton = Button(this).apply {
            setText(R.string.app_proxy_save)
            isEnabled = false
            setOnClickListener { saveAndFinish(reconnect = true) }
        }
        root.addView(saveButton, -1, ViewGroup.LayoutParams.WRAP_CONTENT)

        setContentView(root)
        root.installWindowInsets()
        // First draw happens while loading, so save stays disabled and the summary shows the
        // loading text.
        refreshUi()
        if (!savedValid) {
            Toast.makeText(this, R.string.app_proxy_invalid_saved, Toast.LENGTH_LONG).show()
        }
        // The package query runs on a plain thread; loadApps hands its result back through
        // runOnUiThread.
        Thread { loadApps() }.start()
    }

    override fun onBackPressed() {
        confirmDiscard()
    }

    /**
     * Stored as the modeOrder index and a plain list, matching what onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("draft_mode", modeOrder.indexOf(mode))
        outState.putStringArrayList("draft_selected", ArrayList(selectedPackages))
        super.onSaveInstanceState(outState)
    }

    /**
     * Candidates come from ProxyHandler minus this app and the excluded packages; any exception
     * yields an empty list, so loading still ends and every selected package then counts as stale.
     */
    private fun loadApps() {
        val proxyHandler = ProxyHandler(this)
        val my = packageName
        val excluded = SettingsStore.load(this).excludedPackages
        val entries = runCatching {
            PackageQuery.query(
                packageManager,
                proxyHandler.eligiblePackages(my, excluded),
                setOf(my) + excluded,
            )
        }.getOrDefault(emptyList())
        // Fields read by refreshUi are only written on the main thread.
        runOnUiThread {
            appEntries = entries
            loading = false
            refreshUi()
        }
    }

    /**
     * Finishes at once when nothing changed; otherwise the dialog's cancel button leaves the
     * activity open with the draft intact.
     */
    fun confirmDiscard() {
        if (!hasUnsavedChanges()) {
            finish()
            return
        }
        AlertDialog.Builder(this)
            .setMessage(R.string.app_proxy_discard_message)
            .setPositiveButton(R.string.app_proxy_discard) { _, _ -> finish() }
            .setNegativeButton(R.string.btn_cancel, null)
            .show()
    }

    /**
     * Checks run in order: VPN busy, policy resolution, availability for only-selected mode, then
     * the write; any failed check shows a toast and keeps the activity open.
     */
    fun saveAndFinish(reconnect: Boolean) {
        if (isVpnBusy()) {
            Toast.makeText(this, R.string.app_proxy_busy, Toast.LENGTH_LONG).show()
            return
        }
        val excluded = SettingsStore.load(this).excludedPackages
        // An exception from resolve is turned into null and reported with the same message as an
        // empty only-selected list.
        val resolved = runCatching {
            ProxyConfig(mode, selectedPackages.toSet()).resolve(packageName, excluded)
        }.getOrNull()
        if (resolved == null) {
            Toast.makeText(this, R.string.app_proxy_empty_only, Toast.LENGTH_LONG).show()
            return
        }
        // Only-selected mode also needs at least one allowed package still found by the query; if
        // every selected app is gone, nothing is saved.
        if (mode == ProxyMode.ONLY_SELECTED) {
            val available = PackageQuery.query(
                packageManager,
                resolved.allowedPackages,
                setOf(packageName) + excluded,
            )
            if (available.isEmpty()) {
                Toast.makeText(this, R.string.app_proxy_empty_only, Toast.LENGTH_LONG).show()
                return
            }
        }
        // The write is skipped when the draft equals the snapshot, but RESULT_OK is still returned
        // so the caller can act on the reconnect flag.
        if (hasUnsavedChanges()) {
            val saved = runCatching {
                ProxyHandler(this).savePolicy(mode, selectedPackages.toSet())
            }
            if (saved.isFailure) {
                Toast.makeText(this, R.string.app_proxy_save_failed, Toast.LENGTH_LONG).show()
                return
            }
        }
        setResult(RESULT_OK, Intent().putExtra("app_proxy_reconnect", reconnect))
        finish()
    }

    fun refreshUi() {
        explanation.setText(
            when (mode) {
                ProxyMode.ALL -> R.string.app_proxy_explain_all
                ProxyMode.BYPASS_SELECTED -> R.string.app_proxy_explain_bypass
                ProxyMode.ONLY_SELECTED -> R.string.app_proxy_explain_only
            },
        )
        // Bulk selection is disabled in ALL mode and until apps have loaded.
        val editable = loading.not() && mode != ProxyMode.ALL
        selectAllButton.isEnabled = editable
        clearButton.isEnabled = editable
        // Save becomes available as soon as loading ends, even with no changes.
        saveButton.isEnabled = loading.not()
        if (loading.not()) {
            // Selected packages that are no longer among the loaded apps
            val stale = selectedPackages.count { selected ->
                appEntries.none { it.packageName == selected }
            }
            // For example, 5 selected packages with 2 absent from appEntries show a count of 5 and
            // a stale count of 2.
            summary.text = getString(
                R.string.app_proxy_selection_count,
                selectedPackages.size,
                stale,
            )
        }
        listAdapter.applyFilter()
    }

    /**
     * Set equality ignores order, so reordering alone is not a change; an invalid stored policy
     * always counts as unsaved.
     */
    fun hasUnsavedChanges() =
        savedValid.not() || mode != savedMode || selectedPackages != savedPackages

    /**
     * Truncates toward zero, so 20dp at density 2.625 gives 52.5 and becomes 52px.
     */
    fun dpToPx(value: Int) = (value * resources.displayMetrics.density).toInt()
}
