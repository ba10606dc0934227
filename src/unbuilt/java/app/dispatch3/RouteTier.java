/*
 * Four tier values; no ordering or behaviour is defined here.
 */
package app.dispatch3;

public enum RouteTier
{
    Auto,
    Free,
    Premium,
    Empty
}
