/*
 * Function holding seven untyped references and a selector; it casts the references back to
 * concrete types and forwards them with its argument to dk5.a for selector 0, h81.a for selector 1
 * or of1.a for any other value. The general constructor stores all eight values as given, so
 * callers must put each object where the chosen branch's casts expect it, or invoke throws
 * ClassCastException.
 */
package app.dispatch3;

import android.view.ViewGroup;
import android.widget.TextView;

import bb.l_2;

import java.util.ArrayList;

import yads.d82;
import yads.dk5;
import yads.fx1;
import yads.h81;
import yads.jf1;
import yads.nw;
import yads.of1;
import yads.px0;
import yads.q71;
import yads.vg1;
import yads.y32;
import yads.y61;
import yads.z72;
import yads.zr1;

public final class ViewBinderFunction implements l_2 {
    public final Object first, second, third, fourth, fifth, sixth, seventh;
    public final int selector;

    /**
     * Fixed to selector 2; fields are set by parameter name, so seventh arrives fourth in the
     * parameter list yet still lands in the seventh field.
     */
    public ViewBinderFunction(
            ArrayList first, jf1 second, of1 third, d82 seventh,
            y32 fourth, vg1 fifth, px0 sixth) {
        this.selector = 2;
        this.first = first;
        this.second = second;
        this.third = third;
        this.seventh = seventh;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
    }

    public ViewBinderFunction(
            Object first, Object second, Object third, Object fourth,
            Object fifth, Object sixth, Object seventh, int selector) {
        this.selector = selector;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
        this.seventh = seventh;
    }

    @Override
    public final Object invoke(final Object arg) {
        switch (selector) {
            case 0:
                // Selector 0 needs a TextView in first, z72 objects in second through fifth, an
                // fx1 in sixth and a d82 in seventh.
                return dk5.a((TextView) first, (z72) second, (z72) third, (z72) fourth, (z72) fifth,
                        (fx1) sixth, (d82) seventh, arg);
            case 1:
                return h81.a((y61) first, (nw) second, (ViewGroup) third, (h81) fourth,
                        (q71) fifth, (zr1) sixth, (y32) seventh, arg);
            default:
                // This branch passes seventh before fourth, fifth and sixth, the same order the
                // typed constructor takes, so of1.a receives the arguments in that constructor's
                // order.
                return of1.a((ArrayList) first, (jf1) second,
                        (of1) third, (d82) seventh,
                        (y32) fourth, (vg1) fifth,
                        (px0) sixth, arg);

        }
    }
}
