/*
 * Setup steps; reaching HandedOff makes SessionState.isActive return false.
 */
package app.dispatch3;

public enum SetupStep {
   Refreshing,
   PolicyReady,
   Permission,
   HandedOff;

   SetupStep() {}
}
