// Stand-in for Firebase Remote Config custom signals (key/value targeting attributes).
package com.google.firebase.remoteconfig;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CustomSignals {
    public final Map<String, String> values;

    private CustomSignals(Map<String, String> values) {
        this.values = values;
    }

    public static final class Builder {
        private final Map<String, String> values = new LinkedHashMap<>();

        public Builder put(String key, String value) {
            values.put(key, value);
            return this;
        }

        public CustomSignals build() {
            return new CustomSignals(new LinkedHashMap<>(values));
        }
    }
}
