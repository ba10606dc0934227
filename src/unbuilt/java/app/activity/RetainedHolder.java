/*
 * Pairs a retained object with a ViewModelStore, both assigned after construction.
 */
package app.activity;

import androidx.lifecycle.ViewModelStore;

public final class RetainedHolder {
    public Object retained;

    public ViewModelStore viewModelStore;
}
