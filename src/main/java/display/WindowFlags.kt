package display

import android.graphics.Color
import android.view.Window

/**
 * Draws the screen edge to edge behind transparent system bars; the content pads itself by the
 * insets.
 */
fun Window.applyWindowFlags() {
    setDecorFitsSystemWindows(false)
    statusBarColor = Color.TRANSPARENT
    navigationBarColor = Color.TRANSPARENT
}
