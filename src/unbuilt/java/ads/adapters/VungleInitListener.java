/*
 * Listener for Vungle SDK initialization that hands both outcomes to MainThread.post with the
 * saved token. Errors go to VungleErrorTask kind 0 and success goes to VungleTimeoutTask kind 1.
 * Each of those tasks checks the token against the manager's counter before delivering.
 */
package ads.adapters;

import android.os.Handler;

import com.vungle.ads.InitializationListener;
import com.vungle.ads.VungleError;

public final class VungleInitListener implements InitializationListener {
    public final VungleManager manager;
    public final int token;

    public VungleInitListener(VungleManager manager, int token) {
        this.manager = manager;
        this.token = token;
    }

    @Override
    public final void onError(VungleError vungleError) {
        Handler handler = MainThread.handler;
        MainThread.post(new VungleErrorTask(this.manager, this.token, vungleError));
    }

    @Override
    public final void onSuccess() {
        Handler handler = MainThread.handler;
        MainThread.post(new VungleTimeoutTask(this.manager, this.token, 1));
    }
}
