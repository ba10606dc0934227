/*
 * Immutable review-prompt settings with value equality: an enabled flag, a start threshold in
 * active days, a cooldown in days, a minSessionRxMib threshold and a policy version. The
 * no-argument constructor supplies defaults through the full one.
 */
package app.config;

public final class ReviewPromptPolicy {
    public final boolean enabled;

    public final int startActiveDays;

    public final long cooldownDays;

    public final long minSessionRxMib;

    public final int policyVersion;

    /**
     * Parameter order differs from field order: startActiveDays, policyVersion, cooldownDays,
     * minSessionRxMib, then enabled last, so positional calls must follow this list and not the
     * field list.
     */
    public ReviewPromptPolicy(
            int startActiveDays,
            int policyVersion,
            long cooldownDays,
            long minSessionRxMib,
            boolean enabled
    ) {
        this.enabled = enabled;
        this.startActiveDays = startActiveDays;
        this.cooldownDays = cooldownDays;
        this.minSessionRxMib = minSessionRxMib;
        this.policyVersion = policyVersion;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ReviewPromptPolicy)) return false;
        ReviewPromptPolicy that = (ReviewPromptPolicy) o;
        if (!(enabled == that.enabled)) return false;
        if (!(startActiveDays == that.startActiveDays)) return false;
        if (!(cooldownDays == that.cooldownDays)) return false;
        if (!(minSessionRxMib == that.minSessionRxMib)) return false;
        if (!(policyVersion == that.policyVersion)) return false;
        return true;
    }

    /**
     * Chains fields in declaration order, enabled first, not in constructor order; equals covers
     * the same five fields.
     */
    @Override public int hashCode() {
        int hash = 0;
        hash = 31 * hash + Boolean.hashCode(enabled);
        hash = 31 * hash + startActiveDays;
        hash = 31 * hash + Long.hashCode(cooldownDays);
        hash = 31 * hash + Long.hashCode(minSessionRxMib);
        hash = 31 * hash + policyVersion;
        return hash;
    }

    @Override public String toString() {
        return "ReviewPromptPolicy("
                + "enabled=" + enabled
                + ", startActiveDays=" + startActiveDays
                + ", cooldownDays=" + cooldownDays
                + ", minSessionRxMib=" + minSessionRxMib
                + ", policyVersion=" + policyVersion
                + ")";
    }

    /**
     * Defaults: startActiveDays 3, policyVersion 1, cooldownDays 30, minSessionRxMib 100, enabled
     * false.
     */
    public ReviewPromptPolicy() {
        this(
                3,
                1,
                30L,
                100L,
                false
        );
    }
}
