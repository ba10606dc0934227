/*
 * Four tab constants: Home, Routes, Settings and Language.
 */
package app.ui;

public enum MainTab {
    Home,
    Routes,
    Settings,
    Language
}
