/*
 * Caches one long from the store's SharedPreferences under a non-empty key, reading it on the
 * first getValue and writing through on setValue.
 */
package app.session;

import android.content.SharedPreferences;

import app.events.Checks;

import java.util.Objects;

public final class PersistedLong {
    public boolean loaded;
    public final String key;
    public final PreferenceStore store;
    public final long defaultValue;
    public long value;

    public PersistedLong(final PreferenceStore store, final String key, final long defaultValue) {
        // A null store is rejected here, before the key check runs.
        Objects.requireNonNull(store);
        this.store = store;
        Checks.checkNotEmpty(key);
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public final long getValue() {
        if (this.loaded) {
            return this.value;
        }
        // loaded is set before the read; getLong yields defaultValue when the key is absent.
        this.loaded = true;
        this.value = this.store.getPreferences().getLong(this.key, this.defaultValue);
        return this.value;
    }

    public final void setValue(final long value) {
        final SharedPreferences.Editor edit = this.store.getPreferences().edit();
        edit.putLong(this.key, value);
        edit.apply();
        this.value = value;
    }
}
