/*
 * Immutable result of resolving a per-app proxy policy: the mode, the allowed and disallowed
 * package sets, a selected count and the enforced exclusions. copyWith builds a variant that can
 * replace only the two package sets. equals, hashCode and toString all cover the same five fields.
 */
package app.proxy;

import app.format.TextJoiner;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ResolvedAppProxyPolicy {
    public final ProxyMode mode;
    public final Set<String> allowedPackages;
    public final Set<String> disallowedPackages;
    public final int selectedCount;
    public final Set enforcedExcludedPackages;

    public ResolvedAppProxyPolicy(ProxyMode mode, Set allowedPackages, Set disallowedPackages, int selectedCount, Set enforcedExcludedPackages) {
        super();
        this.mode = mode;
        this.allowedPackages = allowedPackages;
        this.disallowedPackages = disallowedPackages;
        this.selectedCount = selectedCount;
        this.enforcedExcludedPackages = enforcedExcludedPackages;
    }

    // Bit 2 keeps the current allowed set, bit 4 keeps the current disallowed set
    public static ResolvedAppProxyPolicy copyWith(ResolvedAppProxyPolicy instance, LinkedHashSet packages, LinkedHashSet excludedPackages, int mode) {
        // The int mode argument is a bit mask, unrelated to ProxyMode; the copy always takes its
        // mode, selected count and enforced exclusions from the instance.
        ProxyMode mode_2 = instance.mode;
        Set packages_2 = (mode & 2) != 0 ? instance.allowedPackages : packages;
        // Example: mask 2 keeps the instance's allowed set but takes excludedPackages, while mask
        // 6 ignores both passed sets and yields a copy equal to the instance.
        Set excludedPackages_2 = (mode & 4) != 0 ? instance.disallowedPackages : excludedPackages;
        int count = instance.selectedCount;
        Set enforcedPackages = instance.enforcedExcludedPackages;
        return new ResolvedAppProxyPolicy(mode_2, packages_2, excludedPackages_2, count, enforcedPackages);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        else if (other instanceof ResolvedAppProxyPolicy) {
            ResolvedAppProxyPolicy instance = (ResolvedAppProxyPolicy)other;
            return this.mode == instance.mode && this.allowedPackages.equals(instance.allowedPackages) && this.disallowedPackages.equals(instance.disallowedPackages) && this.selectedCount == instance.selectedCount && this.enforcedExcludedPackages.equals(instance.enforcedExcludedPackages);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int result = this.mode.hashCode() * 31;
        // Mode, allowed and disallowed hashes are folded with multiplier 31. TextJoiner.hashStep
        // then combines that with selectedCount, and the enforced set's hash is added last, so the
        // hash draws on the same fields equals compares.
        int assignedAppPolicies = ((((result + this.allowedPackages.hashCode()) * 31) + this.disallowedPackages.hashCode()) * 31);
        int enforcedExcludedPackages = TextJoiner.hashStep(this.selectedCount, assignedAppPolicies, 31);
        return enforcedExcludedPackages + this.enforcedExcludedPackages.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("ResolvedAppProxyPolicy(mode=");
        builder.append(this.mode);
        builder.append(", allowedPackages=");
        builder.append(this.allowedPackages);
        builder.append(", disallowedPackages=");
        builder.append(this.disallowedPackages);
        builder.append(", selectedCount=");
        builder.append(this.selectedCount);
        builder.append(", enforcedExcludedPackages=");
        builder.append(this.enforcedExcludedPackages);
        builder.append(")");
        return builder.toString();
    }
}
