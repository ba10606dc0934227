/*
 * Three load phases; ConfigStateHolder starts at WaitingForRemoteConfig.
 */
package app.dispatch3;

public enum LoadState
{
    WaitingForRemoteConfig,
    RefreshingNodes,
    Finished
}
