/*
 * Selector-driven predicate bundle behind three interfaces, plus static helpers that build and
 * throw exceptions. a_5 sends a Long, Double or String to one static check and returns its
 * boolean; a(List) does the same for list checks. Each method has its own selector set, and each
 * method's default takes every selector it does not list.
 */
package app.dispatch3;

import java.io.IOException;
import java.util.List;

import yads.jn1;
import yads.lu5;
import yads.ru1;
import yads.s21;
import yads.s81;
import yads.sb1;
import yads.sj1;
import yads.sp1;
import yads.sw1;
import yads.te3;
import yads.tk1;
import yads.tr1;
import yads.ze4;

public final class PredicateDispatch implements lu5, te3, jn1 {
    public final int selector;

    public PredicateDispatch(int selector) {this.selector = selector;}

    /**
     * Appends the index to the caller's builder, so that builder is changed, then throws; for
     * example, a builder holding "Index: " and i 5 give the message "Index: 5".
     */
    public static void throwIndexError(int i, StringBuilder buf){
        buf.append(i);
        throw new IndexOutOfBoundsException(buf.toString());
    }

    /**
     * The message is pref, then num, then " not supported": pref "mode " and num 7 give "mode 7
     * not supported".
     */
    public static void throwUnsupported(long num, String pref) throws ze4 {
        throw new ze4(new StringBuilder(pref).append(num).append(" not supported").toString(), null, true, 1);
    }

    // Throws the checked IOException without declaring it.
    public static void throwIoError(String message) {
        // sneakyThrow never returns; the throw keyword only tells the compiler that the method
        // ends here.
        throw sneakyThrow(new IOException(message));
    }

    @Override
    public boolean a_5(Object arg) {
        switch (selector) {
            // Cases that call longValue or doubleValue throw NullPointerException on a null
            // argument, while cases 9 to 12, 14 and 22 to 24 pass the boxed value and let null
            // through.
            case 0: return ru1.b(((Long) arg).longValue());
            case 1: return ru1.c(((Long) arg).longValue());
            case 2: return ru1.d(((Long) arg).longValue());
            case 3: return ru1.e(((Long) arg).longValue());
            case 4: return ru1.f(((Long) arg).longValue());
            case 5: return ru1.g(((Long) arg).longValue());
            case 8: return s21.a((String) arg);
            // Cases 15 and 16, and 27 and 28, reach the same method name with double versus long
            // arguments, which selects different overloads.
            case 9: return s81.a((Long) arg);
            case 10: return s81.b((Long) arg);
            case 11: return s81.c((Long) arg);
            case 12: return s81.d((Long) arg);
            case 14: return sj1.a((Double) arg);
            case 15: return sp1.a(((Double) arg).doubleValue());
            case 16: return sp1.a(((Long) arg).longValue());
            case 17: return sp1.b(((Long) arg).longValue());
            case 21: return tk1.a(((Double) arg).doubleValue());
            case 22: return tk1.b((Double) arg);
            case 23: return tk1.c((Double) arg);
            case 24: return tk1.d((Double) arg);
            case 27: return tr1.a(((Double) arg).doubleValue());
            case 28: return tr1.a(((Long) arg).longValue());
            // Every unlisted selector, including 6, 7, 13 and 18, lands here and must receive a
            // Long.
            default:   return tr1.b(((Long) arg).longValue());
        }
    }

    @Override
    public boolean a(List arg) {
        switch (selector) {
            case 6: return ru1.a(arg);
            case 13: return sb1.a(arg);
            case 18: return sp1.a(arg);
            // Any selector other than 6, 13 or 18 reaches sw1.a here.
            default:   return sw1.a(arg);
        }
    }

    /**
     * The cast to T is erased at run time, so t is rethrown as it is. The call site infers an
     * unchecked T, which lets a checked exception leave without a throws clause.
     */
    static private <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
