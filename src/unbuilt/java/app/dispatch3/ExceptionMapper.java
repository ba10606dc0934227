/*
 * Function that casts its argument to Exception and passes it, with the stored predicate, to of1.a
 * for kind 0, of1.b for kind 1 or of1.c otherwise, returning that result. A non-Exception argument
 * throws ClassCastException.
 */
package app.dispatch3;

import functions.Function;
import functions.SelectionPredicate;
import yads.of1;

public final class ExceptionMapper implements Function {
    public final int kind;
    public final SelectionPredicate target;

    public ExceptionMapper(SelectionPredicate selectionPredicate, int i) {
        this.kind = i;
        this.target = selectionPredicate;
    }

    @Override // functions.Function
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return of1.a(this.target, (Exception) obj);
            case 1:
                return of1.b(this.target, (Exception) obj);
            default:
                return of1.c(this.target, (Exception) obj);
        }
    }
}
