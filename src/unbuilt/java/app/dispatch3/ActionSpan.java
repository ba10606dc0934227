/*
 * Clickable text span that runs a stored SettingsRowAction on tap and draws its text underlined in
 * PremiumColors.blue.
 */
package app.dispatch3;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.functions.SettingsRowAction;

public final class ActionSpan extends ClickableSpan {
   public final SettingsRowAction action;

   public ActionSpan(SettingsRowAction action) {
      super();
      this.action = action;
   }

   @Override
   public final void onClick(View widget) {
      this.action.invoke();
   }

   @Override
   public final void updateDrawState(TextPaint ds) {
      // The base span applies the paint's link colour and underline first; the colour is then
      // replaced, so the theme's link colour does not show.
      super.updateDrawState(ds);
      ds.setColor(PremiumColors.blue);
      ds.setUnderlineText(true);
   }
}
