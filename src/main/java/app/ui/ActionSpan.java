/*
 * Clickable text span that runs a stored no-argument callback when tapped and draws its text
 * underlined in the shared accent color.
 */
package app.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ActionSpan extends ClickableSpan {
    public final Function0<?> action;

    public ActionSpan(Function0<?> action) {
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        // The callback's return value is discarded; only its side effect matters.
        this.action.invoke();
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        textPaint.setColor(ThemeColors.accentColor);
        textPaint.setUnderlineText(true);
    }
}
