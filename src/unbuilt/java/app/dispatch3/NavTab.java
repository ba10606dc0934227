/*
 * Four tab values; no order or behaviour is attached here.
 */
package app.dispatch3;

public enum NavTab
{
    Home,
    Routes,
    Settings,
    Language
}
