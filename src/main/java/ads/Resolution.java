/*
 * Value bundling a resolved AdConfiguration with three strings for source, result and error,
 * compared, hashed and printed across all four fields.
 */
package ads;

public final class Resolution {
    public final AdConfiguration config;
    public final String source;
    public final String result;
    public final String error;

    public Resolution(AdConfiguration config, String source, String result, String error) {
        this.config = config;
        this.source = source;
        this.result = result;
        this.error = error;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Resolution)) {
            return false;
        }
        Resolution resolution = (Resolution) obj;
        // Every field of this object, error included, is dereferenced, so a null field here throws
        // NullPointerException during comparison.
        return this.config.equals(resolution.config) && this.source.equals(resolution.source) && this.result.equals(resolution.result) && this.error.equals(resolution.error);
    }

    public final int hashCode() {
        // Hash folds fields in declaration order: ((config*31 + source)*31 + result)*31 + error.
        return this.error.hashCode() + ((this.config.hashCode() * 31 + this.source.hashCode()) * 31 + this.result.hashCode()) * 31;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Resolution(config=");
        sb.append(this.config);
        sb.append(", source=");
        sb.append(this.source);
        sb.append(", result=");
        return sb.append(this.result).append(", error=").append(this.error).append(")").toString();
    }
}
