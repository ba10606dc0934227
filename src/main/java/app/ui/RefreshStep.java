/*
 * Stages of a refresh; TunnelStatus stops counting as active once the stage is HandedOff.
 */
package app.ui;

public enum RefreshStep {
    Refreshing,
    PolicyReady,
    Permission,
    HandedOff,
}
