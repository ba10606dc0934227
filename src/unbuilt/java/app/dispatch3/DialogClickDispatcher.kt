/*
 * Routes dialog button clicks by kind to MainActivity handlers, passing the dialog and the button
 * index along. Any kind other than 0 or 1 goes to the auto-disconnect warning handler.
 */
package app.dispatch3

import android.content.DialogInterface
import android.view.KeyEvent
import android.widget.EditText
import android.widget.RatingBar

import com.zero.ping.vpn.ui.MainActivity

class DialogClickDispatcher(
    val data: Any,
    val owner: KeyEvent.Callback,
    val kind: Int,
) : DialogInterface.OnClickListener {
    /**
     * Fixes kind 2 with a string payload. In the primary constructor's order, data comes before
     * owner.
     */
    constructor(owner: MainActivity, data: String) : this(data, owner, 2)

    override fun onClick(di: DialogInterface, i: Int) {
        when (kind) {
            0 -> MainActivity.onDebugNodeConnect(data as EditText, owner as MainActivity, di, i)
            1 -> MainActivity.onReviewRatingChosen(data as kotlin.jvm.internal.v_2, owner as RatingBar, di, i)
            else -> MainActivity.handleAutoDisconnectWarningAction(
                owner as MainActivity,
                data as String,
                di,
                i,
            )
        }
    }
}
