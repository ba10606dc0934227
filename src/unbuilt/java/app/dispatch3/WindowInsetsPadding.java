/*
 * Sets a view's padding to fixed base amounts plus the current inset sizes each time insets are
 * dispatched, and returns the same insets object it received.
 */
package app.dispatch3;

import android.view.View;

import d0.m1_2;

public final class WindowInsetsPadding implements d0.p_2 {
    public final int padLeft;
    public final int padTop;
    public final int padBottom;

    public WindowInsetsPadding(int i, int i2, int i3) {
        this.padLeft = i;
        this.padTop = i2;
        this.padBottom = i3;
    }

    @Override
    public final m1_2 e(View view, m1_2 insets) {
        // Type mask: system bars, IME and display cutout.
        x.c_2 f = insets.a.f(143);
        // The right side reuses padLeft as its base. For example, padLeft 16 with a right inset of
        // 0 gives 16 on both sides, and padTop 8 with a top inset of 24 gives 32.
        view.setPadding(this.padLeft + f.a, this.padTop + f.b, this.padLeft + f.c, this.padBottom + f.d);
        return insets;
    }
}
