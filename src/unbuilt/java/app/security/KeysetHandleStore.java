/*
 * Builds a store from a builder's context, keyset name, preference file name and keyset handle. A
 * null keyset name is reported and ends construction with an exception; otherwise the handle is
 * taken from the builder as it is.
 */
package app.security;

import android.content.Context;
import android.preference.PreferenceManager;

import ads.loader.ErrorReporter;

import keysetstore.KeysetHandleStoreBuilder;

import keys.KeysetHandle;

public final class KeysetHandleStore {
  public static final Object lock = new Object();

  public final KeysetHandle keysetHandle;

  public KeysetHandleStore(KeysetHandleStoreBuilder builder) {
    Context context = (Context) builder.context;
    String keysetName = (String) builder.keysetName;
    String prefName = (String) builder.prefName;

    // The name is checked before the context is used, so a null name fails before any preferences
    // are opened.
    if (keysetName == null) {
      ErrorReporter.reportFatal("keysetName cannot be null");
      throw null;
    }

    Context applicationContext = context.getApplicationContext();
    // Uses the default preferences unless a preference file name was given.
    if (prefName == null) {
      PreferenceManager.getDefaultSharedPreferences(applicationContext).edit();
    } else {
      applicationContext.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
    }
    keysetHandle = (KeysetHandle) builder.keysetHandle;
  }
}
