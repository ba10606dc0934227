/*
 * Adapts twenty-one static MainActivity methods, each taking only the activity, to the
 * SettingsRowAction interface, so one class stands in for many no-argument callbacks. invoke picks
 * the method by opcode and hands back its result unchanged, so callers see whatever object that
 * method returns.
 */
package app.dispatch3;

import com.zero.ping.vpn.ui.MainActivity;

import app.functions.SettingsRowAction;

public final class MainActivityAction implements SettingsRowAction {
   public final int opcode;
   public final MainActivity activity;

   /**
    * The opcode is fixed for the object's life, so the code building one chooses its target method
    * here.
    */
   public MainActivityAction(MainActivity activity, int opcode) {
      this.opcode = opcode;
      this.activity = activity;
   }

   /**
    * Nothing is cached: every invoke repeats the call.
    */
   @Override
   public final Object invoke() {
      switch (this.opcode) {
         case 0:
            return MainActivity.onAdConsentRefreshNeeded(this.activity);
         case 1:
            return MainActivity.continueConnectionAfterAd(this.activity);
         case 2:
            return MainActivity.createPreparationDialogDone(this.activity);
         case 3:
            return MainActivity.onDebugRowsRefresh(this.activity);
         case 4:
            return MainActivity.getLegalRows(this.activity);
         case 5:
            return MainActivity.getSupportRows(this.activity);
         case 6:
            return MainActivity.buildSupportRowsSecond(this.activity);
         case 7:
            return MainActivity.buildSupportRowsFirst(this.activity);
         case 8:
            return MainActivity.onAdConfigReloadDone(this.activity);
         case 9:
            return MainActivity.onAppProxyRowClicked(this.activity);
         case 10:
            return MainActivity.connectionRowsChanged(this.activity);
         case 11:
            return MainActivity.buildPreferencesRows2(this.activity);
         case 12:
            return MainActivity.accountPlanRowsChanged(this.activity);
         case 13:
            return MainActivity.getAccountPlanRows(this.activity);
         case 14:
            return MainActivity.invokeLegalRowAction(this.activity);
         case 15:
            return MainActivity.buildLegalRows2(this.activity);
         case 16:
            return MainActivity.onAdEntitlementChanged(this.activity);
         case 17:
            return MainActivity.getReviewController2(this.activity);
         case 18:
            return MainActivity.createPreparationDialog(this.activity);
         case 19:
            return MainActivity.bootstrapRemoteConfig(this.activity);
         // Opcode 20, like any value outside 0 to 19 including negatives, calls
         // bootstrapRemoteConfig2.
         default:
            return MainActivity.bootstrapRemoteConfig2(this.activity);
      }
   }
}
