/*
 * Builds the list of launchable apps for a picker, each marked with an exclusion flag. It first
 * resolves the UIDs of the blacklisted packages and of this app. It then queries activities in the
 * launcher category, keeps one entry per package, drops this app and sorts the rest with the
 * case-insensitive comparator.
 */
package support.font

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import app.proxy.AppEntry
import app.proxy.CaseInsensitiveComparator

abstract class TypefaceCompat {
    companion object {
        fun queryLaunchableApps(context: Context, blacklist: LinkedHashSet<String>): List<AppEntry> {
            val pm = context.packageManager
            // Packages that are not installed are skipped. Matching by UID also flags any app that
            // shares a UID with a blacklisted package or with this app.
            val bpUids = (blacklist + context.packageName).mapNotNull { pkg ->
                val appInf = try { pm.getApplicationInfo(pkg, 0) } catch (_: PackageManager.NameNotFoundException) { null }
                appInf?.uid
            }.toSet()

            // Only apps with LAUNCHER category
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            return pm.queryIntentActivities(intent, 0)
                .map { it.activityInfo.applicationInfo }
                .distinctBy { it.packageName }
                .filter { it.packageName != context.packageName }
                .map { info ->
                    AppEntry(
                        packageName = info.packageName,
                        label = pm.getApplicationLabel(info).toString(),
                        icon = pm.getApplicationIcon(info),
                        excluded = info.packageName in blacklist || info.uid in bpUids
                    )
                }
                .sortedWith(CaseInsensitiveComparator())
        }
    }
}
