/*
 * Four account tier constants: Auto, Free, Premium and Empty.
 */
package app.ui;

public enum AccountTier {
    Auto,
    Free,
    Premium,
    Empty
}
