/*
 * Immutable set of auto-disconnect thresholds with value equality, so two policies with the same
 * ten settings compare and hash alike. The full constructor assigns all ten fields and the
 * no-argument constructor fills them with built-in defaults. RemoteSystemConfig holds one and
 * folds it into its own equals, hashCode and toString.
 */
package app.config;

public final class AutoDisconnectPolicy {
    public final boolean enabled;

    public final int policyVersion;

    public final boolean premiumExempt;

    /**
     * Units follow each name, seconds or bytes, and values are stored as given with no range
     * checks.
     */
    public final long checkIntervalSeconds;

    public final long idleWindowSeconds;

    public final long idleThresholdBytes;

    public final long minConnectedSeconds;

    public final long minSessionBytes;

    public final long warningSeconds;

    public final long sessionLimitBytes;

    /**
     * Argument order matches field order; nothing is validated, so zero or negative values are
     * kept as passed.
     */
    public AutoDisconnectPolicy(
            boolean enabled,
            int policyVersion,
            boolean premiumExempt,
            long checkIntervalSeconds,
            long idleWindowSeconds,
            long idleThresholdBytes,
            long minConnectedSeconds,
            long minSessionBytes,
            long warningSeconds,
            long sessionLimitBytes
    ) {
        this.enabled = enabled;
        this.policyVersion = policyVersion;
        this.premiumExempt = premiumExempt;
        this.checkIntervalSeconds = checkIntervalSeconds;
        this.idleWindowSeconds = idleWindowSeconds;
        this.idleThresholdBytes = idleThresholdBytes;
        this.minConnectedSeconds = minConnectedSeconds;
        this.minSessionBytes = minSessionBytes;
        this.warningSeconds = warningSeconds;
        this.sessionLimitBytes = sessionLimitBytes;
    }

    /**
     * Compares all ten fields with ==, so exact primitive values decide equality.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AutoDisconnectPolicy)) return false;
        AutoDisconnectPolicy that = (AutoDisconnectPolicy) o;
        if (!(enabled == that.enabled)) return false;
        if (!(policyVersion == that.policyVersion)) return false;
        if (!(premiumExempt == that.premiumExempt)) return false;
        if (!(checkIntervalSeconds == that.checkIntervalSeconds)) return false;
        if (!(idleWindowSeconds == that.idleWindowSeconds)) return false;
        if (!(idleThresholdBytes == that.idleThresholdBytes)) return false;
        if (!(minConnectedSeconds == that.minConnectedSeconds)) return false;
        if (!(minSessionBytes == that.minSessionBytes)) return false;
        if (!(warningSeconds == that.warningSeconds)) return false;
        if (!(sessionLimitBytes == that.sessionLimitBytes)) return false;
        return true;
    }

    /**
     * Chains each field as hash = 31 * hash + fieldHash in declaration order over the same fields
     * equals compares, so equal policies always hash the same.
     */
    @Override public int hashCode() {
        int hash = 0;
        hash = 31 * hash + Boolean.hashCode(enabled);
        hash = 31 * hash + policyVersion;
        hash = 31 * hash + Boolean.hashCode(premiumExempt);
        hash = 31 * hash + Long.hashCode(checkIntervalSeconds);
        hash = 31 * hash + Long.hashCode(idleWindowSeconds);
        hash = 31 * hash + Long.hashCode(idleThresholdBytes);
        hash = 31 * hash + Long.hashCode(minConnectedSeconds);
        hash = 31 * hash + Long.hashCode(minSessionBytes);
        hash = 31 * hash + Long.hashCode(warningSeconds);
        hash = 31 * hash + Long.hashCode(sessionLimitBytes);
        return hash;
    }

    @Override public String toString() {
        return "AutoDisconnectPolicy("
                + "enabled=" + enabled
                + ", policyVersion=" + policyVersion
                + ", premiumExempt=" + premiumExempt
                + ", checkIntervalSeconds=" + checkIntervalSeconds
                + ", idleWindowSeconds=" + idleWindowSeconds
                + ", idleThresholdBytes=" + idleThresholdBytes
                + ", minConnectedSeconds=" + minConnectedSeconds
                + ", minSessionBytes=" + minSessionBytes
                + ", warningSeconds=" + warningSeconds
                + ", sessionLimitBytes=" + sessionLimitBytes
                + ")";
    }

    /**
     * Defaults: disabled, policyVersion 1, premium exempt, checks every 60 s over a 180 s idle
     * window, idle threshold 120 * 1024 = 122,880 bytes, minimum connection 60 * 60 = 3,600 s,
     * minimum session 50 * 1024 * 1024 = 52,428,800 bytes, warning 5 * 60 = 300 s, and
     * sessionLimitBytes 0.
     */
    public AutoDisconnectPolicy() {
        this(
                false,
                1,
                true,
                60L,
                180L,
                120L * 1024L,
                60L * 60L,
                50L * 1024L * 1024L,
                5L * 60L,
                0L
        );
    }
}
