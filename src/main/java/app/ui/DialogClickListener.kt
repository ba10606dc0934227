/*
 * Routes a dialog button press to one of MainActivity's dialog handlers by kind, passing the
 * dialog and button index along. The two constructors differ only in argument order. owner is
 * typed KeyEvent.Callback so it can hold either the activity or, for kind 1, a RatingBar. Any kind
 * other than 0, 1 or 2 goes to the text diagnostics handler.
 */
package app.ui

import android.content.DialogInterface
import android.view.KeyEvent
import android.widget.EditText
import android.widget.RatingBar
import com.zero.ping.vpn.ui.MainActivity
import java.io.File
import kotlin.jvm.internal.Ref

class DialogClickListener : DialogInterface.OnClickListener {
    val kind: Int
    val owner: KeyEvent.Callback
    val data: Any

    constructor(activity: MainActivity, data: Any, kind: Int) {
        this.kind = kind
        owner = activity
        this.data = data
    }

    constructor(data: Any, owner: KeyEvent.Callback, kind: Int) {
        this.kind = kind
        this.data = data
        this.owner = owner
    }

    override fun onClick(di: DialogInterface, i: Int) {
        when (kind) {
            0 -> MainActivity.onDebugAdConfirm(data as EditText, owner as MainActivity, di, i)
            1 -> MainActivity.storeReviewRating(data as Ref.ObjectRef<*>, owner as RatingBar, di, i)
            2 -> MainActivity.onDiagnosticsFileConfirm(owner as MainActivity, data as File, di, i)
            else -> MainActivity.onDiagnosticsConfirm(owner as MainActivity, data as String, di, i)
        }
    }
}
