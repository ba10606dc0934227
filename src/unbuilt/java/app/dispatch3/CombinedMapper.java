/*
 * Function holding three fixed objects. On each call it passes them, plus the argument, to a
 * static of1 method chosen by kind and returns that result. Kind 0 uses of1.b; any other kind uses
 * of1.a.
 */
package app.dispatch3;

import functions.Function;
import yads.d82;
import yads.jf1;
import yads.of1;
import yads.vg1;

public final class CombinedMapper implements Function {
    public final int kind;
    public final vg1 first;
    public final jf1 second;
    public final d82 third;

    public CombinedMapper(vg1 errorSource, jf1 errorContext, d82 errorSink, int i) {
        this.kind = i;
        this.first = errorSource;
        this.second = errorContext;
        this.third = errorSink;
    }

    @Override // functions.Function
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return of1.b(this.first, this.second, this.third, obj);
            default:
                return of1.a(this.first, this.second, this.third, obj);
        }
    }
}
