package app.ui;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

/**
 * Pads a view by its window insets plus fixed extra padding. Left and right both get
 * horizontalPadding.
 */
public final class WindowInsetsPaddingListener implements View.OnApplyWindowInsetsListener {
    public final int horizontalPadding;
    public final int topPadding;
    public final int bottomPadding;

    public WindowInsetsPaddingListener(int horizontalPadding, int topPadding, int bottomPadding) {
        this.horizontalPadding = horizontalPadding;
        this.topPadding = topPadding;
        this.bottomPadding = bottomPadding;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        // Pads the view by the insets of type mask 143 plus the fixed extra padding.
        Insets insets = windowInsets.getInsets(143);
        int top = this.topPadding + insets.top;
        int right = this.horizontalPadding + insets.right;
        // With horizontalPadding 16 and a left inset of 24, left padding is 40.
        view.setPadding(insets.left + this.horizontalPadding, top, right, this.bottomPadding + insets.bottom);
        // The insets are passed on unchanged, not consumed.
        return windowInsets;
    }
}
