/*
 * Three load-stage constants: WaitingForRemoteConfig, RefreshingNodes and Finished.
 */
package app.ui;

public enum NodeLoadState {
    WaitingForRemoteConfig,
    RefreshingNodes,
    Finished
}
