/*
 * Opaque RGB colour constants shared by the UI; ActionSpan draws links in accentColor, the same
 * value as OrbView's default tint.
 */
package app.ui;

import android.graphics.Color;

public abstract class ThemeColors {

    public static final int accentColor = Color.rgb(45, 125, 255);

    public static final int successColor = Color.rgb(17, 191, 174);

    public static final int inkColor = Color.rgb(23, 32, 51);

    public static final int mutedColor = Color.rgb(102, 112, 133);
}
