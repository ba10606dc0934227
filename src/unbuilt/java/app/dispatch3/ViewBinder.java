/*
 * Exposes an mu adapter through two interfaces: a returns the adapter's b result, and bindTextView
 * casts the view to TextView and passes it to the adapter.
 */
package app.dispatch3;

import android.widget.TextView;

import yads.mu;
import yads.vh5;
import yads.wh5;
import yads.xh5;

public final class ViewBinder implements vh5, wh5 {

    public final mu adapter;

    public ViewBinder(mu adapter) {
        this.adapter = adapter;
    }

    @Override
    public int a() {
        return adapter.b();
    }

    public void bindTextView(xh5 view) {
        adapter.a((TextView) view);
    }
}
