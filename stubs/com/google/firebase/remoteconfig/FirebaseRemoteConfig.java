// Stand-in for Firebase Remote Config. fetchAndActivate reads the "remote" values from the JSON
// object in the file that the system property zeroping.remoteConfigFile names (string values);
// with no such file only the defaults are there. getValue reports the source as the real SDK does.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONObject;

public final class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;
    public static final String FILE_PROPERTY = "zeroping.remoteConfigFile";

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    public CustomSignals customSignals;
    public FirebaseRemoteConfigSettings settings;

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        String remote = active.get(key);
        String fallback = defaults.get(key);
        String value = remote != null ? remote : fallback != null ? fallback : "";
        int source = remote != null ? VALUE_SOURCE_REMOTE : fallback != null ? VALUE_SOURCE_DEFAULT : VALUE_SOURCE_STATIC;
        return new FirebaseRemoteConfigValue() {
            @Override public String asString() { return value; }
            @Override public int getSource() { return source; }
        };
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Task.forResult(null);
    }

    public synchronized Task<Void> setCustomSignals(CustomSignals signals) {
        this.customSignals = signals;
        return Task.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> values) {
        defaults.clear();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Task.forResult(null);
    }

    /**
     * True when fetched values were activated; a missing file leaves the defaults alone, an
     * unreadable one fails the task.
     */
    public synchronized Task<Boolean> fetchAndActivate() {
        String path = System.getProperty(FILE_PROPERTY, "");
        File file = new File(path);
        if (path.isEmpty() || !file.isFile()) {
            active.clear();
            return Task.forResult(false);
        }
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            active.clear();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                active.put(key, json.get(key).toString());
            }
            return Task.forResult(true);
        } catch (Exception e) {
            return Task.forException(e);
        }
    }
}
