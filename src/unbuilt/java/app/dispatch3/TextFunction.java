/*
 * Applies the incoming value to the stored TextView. Mode 0 unboxes an Integer for dk5.a, so a
 * null value throws NullPointerException there. Every other mode casts the value to Spanned for
 * gu1.a.
 */
package app.dispatch3;

import android.text.Spanned;
import android.widget.TextView;

import yads.dk5;
import yads.gu1;

public final class TextFunction
implements functions.Function {
    public final TextView view;
    public final int mode;

    public TextFunction(TextView textView, int mode) {
        this.mode = mode;
        this.view = textView;
    }

    @Override
    public final Object invoke(Object object) {
        switch (this.mode) {
            default: {
                return gu1.a(this.view, (Spanned)object);
            }
            case 0: 
        }
        return dk5.a(this.view, ((Integer)object).intValue());
    }
}
