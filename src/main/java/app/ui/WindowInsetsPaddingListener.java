package app.ui;

import android.view.View;

import com.zero.ping.vpn.ui.AppProxyActivity;

import d0.n1_2;

/**
 * Pads a view by its window insets plus fixed extra padding. Left and right both get
 * horizontalPadding.
 */
public final class WindowInsetsPaddingListener implements d0.p_2 {
    public final int horizontalPadding;
    public final int topPadding;
    public final int bottomPadding;

    public WindowInsetsPaddingListener(int i, int i2, int i3) {
        this.horizontalPadding = i;
        this.topPadding = i2;
        this.bottomPadding = i3;
    }

    @Override
    public final n1_2 b(View view, n1_2 windowInsets) {
        int i = AppProxyActivity.DEFAULT_VALUE;
        // Pads the view by the insets of type mask 143 plus the fixed extra padding.
        x.c_2 insets = windowInsets.a.f(143);
        int top = this.topPadding + insets.b;
        int right = this.horizontalPadding + insets.c;
        // Insets a, b, c and d are applied as left, top, right and bottom. With horizontalPadding
        // 16 and a left inset of 24, left padding is 40.
        view.setPadding(insets.a + this.horizontalPadding, top, right, this.bottomPadding + insets.d);
        // The insets are passed on unchanged, not consumed.
        return windowInsets;
    }
}
