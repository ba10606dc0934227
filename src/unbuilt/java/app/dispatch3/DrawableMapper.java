/*
 * Function that casts its argument to a type chosen by kind and hands it, with the stored target,
 * to an overload of kd1.a. Kind 0 expects ne1, kind 1 a Drawable and any other kind ru2. A
 * mismatched argument throws ClassCastException.
 */
package app.dispatch3;

import android.graphics.drawable.Drawable;

import functions.Function;
import yads.kd1;
import yads.nd1;
import yads.ne1;
import yads.ru2;

public final class DrawableMapper implements Function {
    public final int kind;
    public final nd1 target;

    public DrawableMapper(nd1 mappingSource, int i) {
        this.kind = i;
        this.target = mappingSource;
    }

    @Override // functions.Function
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return kd1.a(this.target, (ne1) obj);
            case 1:
                return kd1.a(this.target, (Drawable) obj);
            default:
                return kd1.a(this.target, (ru2) obj);
        }
    }
}
