package apps

import android.content.pm.PackageManager
import app.proxy.AppEntry
import app.proxy.CaseInsensitiveComparator

object PackageQuery {
    /**
     * The installed packages among candidates, as list entries sorted by package name. Entries
     * named in exclude are kept and marked excluded.
     */
    fun query(pm: PackageManager, candidates: Collection<String>, exclude: Set<String>): List<AppEntry> =
        candidates.distinct().mapNotNull { name ->
            val info = try { pm.getApplicationInfo(name, 0) } catch (_: PackageManager.NameNotFoundException) { null }
            info?.let {
                AppEntry(name, pm.getApplicationLabel(it).toString(), pm.getApplicationIcon(it), name in exclude)
            }
        }.sortedWith(CaseInsensitiveComparator())
}
