/*
 * Describes this app's running processes as ProcessInfo records built through ActivityManager.
 * getAppProcesses keeps only processes with the app's uid and converts each one. getCurrentProcess
 * looks for the current pid in that list, and otherwise builds a fallback record from the
 * platform's process-name calls.
 */
package app.logging

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import app.dispatch3.DispatchHelper
import support.font.ProcessInfo
import support.font.ProcessInfoBuilder
import support.font.ProcessInfoData

object ProcessInfoHelper {
    @JvmStatic
    fun getAppProcesses(context: Context): List<ProcessInfo>? {
        val myUid = context.applicationInfo.uid
        val defaultProcess = context.applicationInfo.processName
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // A missing ActivityManager or a null process list gives an empty result, not null.
        val processes = activityManager?.runningAppProcesses.orEmpty()
        return processes
            .filterNotNull()
            .filter { it.uid == myUid }
            .map { process ->
                val builder = ProcessInfoBuilder()
                val processName = process.processName
                if (processName == null) {
                    DispatchHelper.missingValue("Null processName")
                    // This non-local return makes the whole getAppProcesses call return null as
                    // soon as any one process has no name.
                    return null
                }
                builder.processName = processName
                builder.pid = process.pid
                // setFields records which of pid, importance and default flag were assigned
                builder.setFields = (builder.setFields.toInt() or 1).toByte()
                builder.importance = process.importance
                builder.setFields = (builder.setFields.toInt() or 2).toByte()
                // True only when the name equals applicationInfo.processName.
                builder.defaultProcess = processName == defaultProcess
                builder.setFields = (builder.setFields.toInt() or 4).toByte()
                builder.build()
            }
    }

    fun getCurrentProcess(context: Context): ProcessInfo {
        val pid = Process.myPid()
        return getAppProcesses(context)!!.find { (it as ProcessInfoData).pid == pid }
            ?: run {
                // Above TIRAMISU it uses Process.myProcessName; from P through TIRAMISU it uses
                // Application.getProcessName; below P the name is empty.
                val processName = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                    Process.myProcessName()
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Application.getProcessName() ?: ""
                } else {
                    ""
                }
                val builder = ProcessInfoBuilder()
                builder.processName = processName
                builder.pid = pid
                builder.setFields = (builder.setFields.toInt() or 1).toByte()
                builder.importance = 0
                builder.defaultProcess = false
                // The fallback marks all three fields as set, with importance 0 and defaultProcess
                // false.
                builder.setFields = (builder.setFields.toInt() or 2 or 4).toByte()
                builder.build()
            }
    }
}
