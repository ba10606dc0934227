/*
 * Caches one boolean kept in the store's SharedPreferences under a non-empty key: the first
 * getValue reads it, later calls return the cached copy, and setValue writes through.
 */
package app.session;

import android.content.SharedPreferences;

import app.events.Checks;

public final class PersistedBoolean {
    public final boolean defaultValue;
    public boolean loaded;
    public final String key;
    public final PreferenceStore store;
    public boolean value;

    public PersistedBoolean(final PreferenceStore store, final String key, final boolean defaultValue) {
        this.store = store;
        Checks.checkNotEmpty(key);
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public final boolean getValue() {
        if (this.loaded) {
            return this.value;
        }
        this.loaded = true;
        this.value = this.store.getPreferences().getBoolean(this.key, this.defaultValue);
        return this.value;
    }

    /**
     * Leaves loaded unchanged, so a set before any get is followed by a fresh read; apply updates
     * the in-memory preferences at once, so that read sees the new value.
     */
    public final void setValue(final boolean value) {
        final SharedPreferences.Editor edit = this.store.getPreferences().edit();
        edit.putBoolean(this.key, value);
        edit.apply();
        this.value = value;
    }
}
