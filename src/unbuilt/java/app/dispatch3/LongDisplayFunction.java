/*
 * One-argument function that binds a source, style, format, context and display metrics. On each
 * call it casts the argument to Long and passes everything to dr1.b for selector 0 or to dr1.a for
 * any other selector.
 */
package app.dispatch3;

import android.util.DisplayMetrics;

import bb.l_2;
import yads.d82;
import yads.dr1;
import yads.fb5;
import yads.jr1;
import yads.ta1;

public final class LongDisplayFunction implements l_2 {
    public final jr1 source;
    public final fb5 style;
    public final ta1 format;
    public final d82 context;
    public final DisplayMetrics metrics;
    public final int selector;
    public LongDisplayFunction(
            jr1 source,
            fb5 style,
            ta1 format,
            d82 context,
            DisplayMetrics metrics,
            int selector) {
        this.selector = selector;
        this.source = source;
        this.style = style;
        this.format = format;
        this.context = context;
        this.metrics = metrics;
    }

    @Override
    public final Object invoke(final Object arg) {
        switch (selector) {
            case 0:
                // The cast is to the boxed Long, so a null argument reaches dr1 as null instead of
                // failing here.
                return dr1.b(source, style, format, context, metrics, (Long)arg);
            default:
                return dr1.a(source, style, format, context, metrics, (Long)arg);
        }
    }
}
