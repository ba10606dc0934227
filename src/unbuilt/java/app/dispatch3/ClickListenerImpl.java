/*
 * Click listener that captures a view, binder, helper, handler and item list once and, on every
 * click, forwards them with the clicked view to zy0.b.
 */
package app.dispatch3;

import android.view.View;

import java.util.List;

import yads.nw;
import yads.z72;
import yads.zy0;

public final class ClickListenerImpl implements View.OnClickListener {
    public final nw helper;
    public final zy0 handler;
    public final z72 binder;
    public final View view;
    public final List items;

    public ClickListenerImpl(
            View view,
            z72 binder,
            nw helper,
            zy0 handler,
            List items) {
        this.binder = binder;
        this.helper = helper;
        this.handler = handler;
        this.view = view;
        this.items = items;
    }

    @Override
    public final void onClick(View v) {
        // The clicked view v can differ from the captured view, so both are passed.
        zy0.b(binder, helper, handler, view, items, v);
    }
}
