/*
 * Immutable pairing of a JSON header with a JSON payload, compared and hashed by both parts
 * together.
 */
package app.config;

import org.json.JSONObject;

public final class DecodedCatalog {
    public final JSONObject header;
    public final JSONObject payload;

    public DecodedCatalog(JSONObject header, JSONObject payload) {
        this.header = header;
        this.payload = payload;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        return (o instanceof DecodedCatalog that
                && header.equals(that.header)
                && payload.equals(that.payload));
    }

    @Override
    public int hashCode() {
        // Combines the two hashes as header * 31 + payload, using the same fields that equals
        // compares, so equal instances hash alike.
        int result = header.hashCode();
        return (result * 31) + payload.hashCode();
    }

    @Override
    public String toString() {
        return "DecodedCatalog(header=" + header + ", payload=" + payload + ")";
    }
}
