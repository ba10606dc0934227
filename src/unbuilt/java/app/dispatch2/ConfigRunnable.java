/*
 * Defers a call to one of two ConfigManager.a overloads with the same two values; the constructor
 * used fixes the opcode, which fixes the argument order passed.
 */
package app.dispatch2;

import com.vungle.ads.internal.ConfigManager;
import com.vungle.ads.internal.downloader.t_2;

import java.util.Map;

public final class ConfigRunnable implements Runnable {
    public final int opcode;
    public final t_2 config;
    public final Map settings;

    public ConfigRunnable(t_2 config, Map settings) {
        this.opcode = 0;
        this.config = config;
        this.settings = settings;
    }

    @Override
    public final void run() {
        // Opcode 0 comes from the (t_2, Map) constructor and 1 from the (Map, t_2) one, which
        // reaches the default branch.
        switch (this.opcode) {
            case 0:
                ConfigManager.a(this.config, this.settings);
                return;
            default:
                ConfigManager.a(this.settings, this.config);
                return;
        }
    }

    public ConfigRunnable(Map settings, t_2 config) {
        this.opcode = 1;
        this.settings = settings;
        this.config = config;
    }
}
