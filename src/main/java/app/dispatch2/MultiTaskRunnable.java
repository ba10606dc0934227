package app.dispatch2;

import android.content.Context;

import com.zero.ping.vpn.vpn.ZeroPingVpnService;

import app.tasks2.ConnectionHolder;

import app.config.ActiveConfig;

/**
 * One Runnable for many jobs, chosen by opcode. Each opcode fixes the types its three fields must
 * hold, and a mismatch fails with ClassCastException only when run() executes. Every opcode above
 * 19 takes the default branch.
 */
public final class MultiTaskRunnable implements Runnable {
    public final int opcode;
    public final Object primary;
    public final Object secondary;
    public final Object extra;

    public MultiTaskRunnable(int opcode, Object primary, Object secondary, Object extra) {
        this.opcode = opcode;
        this.primary = primary;
        this.secondary = secondary;
        this.extra = extra;
    }


    @Override
    public final void run() {
        switch (this.opcode) {
            case 3:
                ZeroPingVpnService.runConnectWorker((ConnectionHolder) this.primary, (ZeroPingVpnService) this.secondary, (ActiveConfig) this.extra);
                return;
            case 4:
                ZeroPingVpnService.handleAttemptFailure((ZeroPingVpnService) this.primary, (ConnectionHolder) this.secondary, (Throwable) this.extra);
                return;
        }
    }
}
