/*
 * Intercepts commitContent on an InputConnection so that a ContentCommitHandler gets the first
 * chance to consume committed content. When the handler returns false, the call passes through to
 * the wrapped connection unchanged.
 */
package app.input;

import app.dispatch3.ContentCommitHandler;
import app.webview.ConfigRefreshSession;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

public final class CommitContentWrapper extends InputConnectionWrapper {
    public final ContentCommitHandler commitHandler;

    public CommitContentWrapper(InputConnection inputConnection, ContentCommitHandler commitHandler) {
        // Passing false makes the wrapper non-mutable, so setTarget cannot later swap the wrapped
        // connection.
        super(inputConnection, false);
        this.commitHandler = commitHandler;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        // The info is wrapped only on API 25 and later; for a null info or an older level the
        // handler receives a null request.
        ConfigRefreshSession request = (inputContentInfo != null && Build.VERSION.SDK_INT >= 25) ? new ConfigRefreshSession(15, new InputContentInfoHolder(inputContentInfo)) : null;
        if (this.commitHandler.onCommitContent(request, flags, opts)) {
            return true;
        }
        return super.commitContent(inputContentInfo, flags, opts);
    }
}
