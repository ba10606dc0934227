/*
 * Hands the incoming object, with the stored TextView, both z72 values and the d82 style, to one
 * dk5 formatter. Mode 0 uses dk5.c, mode 1 uses dk5.a and any other mode uses dk5.b. The result of
 * that formatter is returned unchanged.
 */
package app.dispatch3;

import android.widget.TextView;

import yads.d82;
import yads.dk5;
import yads.z72;

public final class TextFormatter
implements functions.Function {
    public final TextView view;
    public final z72 second;
    public final z72 first;
    public final d82 style;
    public final int mode;

    public TextFormatter(TextView textView, z72 first, z72 second, d82 style, int mode) {
        this.mode = mode;
        this.view = textView;
        this.first = first;
        this.second = second;
        this.style = style;
    }

    @Override
    public final Object invoke(Object object) {
        switch (this.mode) {
            default: {
                return dk5.b(this.view, this.first, this.second, this.style, object);
            }
            case 1: {
                return dk5.a(this.view, this.first, this.second, this.style, object);
            }
            case 0: 
        }
        return dk5.c(this.view, this.first, this.second, this.style, object);
    }
}
