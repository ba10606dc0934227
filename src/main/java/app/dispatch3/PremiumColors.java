/*
 * Four opaque colour ints, built once from RGB components in the static block and read by the orb
 * view and the link spans.
 */
package app.dispatch3;

import android.graphics.Color;

public abstract class PremiumColors {
   public static final int blue;
   public static final int teal;
   public static final int navy;
   public static final int slate;

   static {
      blue = Color.rgb(45, 125, 255);
      teal = Color.rgb(17, 191, 174);
      navy = Color.rgb(23, 32, 51);
      slate = Color.rgb(102, 112, 133);
   }
}
