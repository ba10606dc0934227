/*
 * Maps one argument through the static helper picked by the mode fixed at construction and returns
 * its result as Object. Each case casts the argument to the type its helper takes, such as Number,
 * String, View, Throwable, o50, fq1 or cc.i, or passes it unchanged. Modes 0 to 28 are listed, and
 * any other value, negatives included, reaches fe1.b.
 */
package app.dispatch3;

import android.view.View;

import yads.cf4;
import yads.cn1;
import yads.cy0;
import yads.d31;
import yads.d60;
import yads.d61;
import yads.dd1;
import yads.df1;
import yads.dg2;
import yads.dk;
import yads.du1;
import yads.ec3;
import yads.eo1;
import yads.et1;
import yads.ew1;
import yads.f14;
import yads.f31;
import yads.fb1;
import yads.fc1;
import yads.fe1;
import yads.fq1;
import yads.o50;

// Maps a single value through the static method selected by mode.
public final class NumberMapper implements bb.l_2 {
    public NumberMapper(int mode) {
        super();
        this.mode = mode;
    }
      @Override
      public Object invoke(Object param) {
       int currentMode = mode;
       // Cases match by value, not by position, so 9 appearing before 8 changes nothing: 8 calls
       // dd1.e and 9 calls dd1.g.
       switch (currentMode) {
           // A cast mismatch throws ClassCastException, while a null passes every cast and reaches
           // the helper.
           case 0 -> {
               return cf4.a((Number) param);
           }
           case 1 -> {
               return cf4.b((Number) param);
           }
           case 2 -> {
               return cn1.a(param);
           }
           case 3 -> {
               return cy0.a((String) param);
           }
           case 4 -> {
               return d31.a((String) param);
           }
           case 5 -> {
               return d60.a((o50) param);
           }
           case 6 -> {
               return d61.a(param);
           }
           case 7 -> {
               return dd1.a(param);
           }
           case 9 -> {
               return dd1.g(param);
           }
           case 8 -> {
               return dd1.e(param);
           }
           case 10 -> {
               return dd1.b(param);
           }
           case 11 -> {
               return dd1.c(param);
           }
           case 12 -> {
               return dd1.d(param);
           }
           case 13 -> {
               return dd1.f(param);
           }
           case 14 -> {
               return df1.a((String) param);
           }
           case 15 -> {
               return dg2.b((View) param);
           }
           case 16 -> {
               return dg2.a((View) param);
           }
           case 17 -> {
               return dk.a(param);
           }
           case 18 -> {
               return du1.a((String) param);
           }
           case 19 -> {
               return ec3.a((cc.i) param);
           }
           case 20 -> {
               return eo1.a(param);
           }
           case 21 -> {
               return et1.a((fq1) param);
           }
           case 22 -> {
               return ew1.a((String) param);
           }
           case 23 -> {
               return f14.a((Throwable) param);
           }
           case 24 -> {
               return f31.a(param);
           }
           case 25 -> {
               return f31.b(param);
           }
           case 26 -> {
               return fb1.a(param);
           }
           case 27 -> {
               return fc1.a((String) param);
           }
           case 28 -> {
               return fe1.a(param);
           }
           default -> {
               return fe1.b(param);
           }
       }
       }

   public final int mode;
}
