/*
 * Click listener that forwards the clicked view, together with its stored target, to a static wu0
 * method: kind 0 calls a and any other kind calls b.
 */
package app.dispatch3;

import android.view.View;

import yads.wu0;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final wu0 target;

    public ClickHandler(wu0 clickDelegate, int i) {
        this.kind = i;
        this.target = clickDelegate;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                wu0.a(this.target, view);
                return;
            default:
                wu0.b(this.target, view);
                return;
        }
    }
}
