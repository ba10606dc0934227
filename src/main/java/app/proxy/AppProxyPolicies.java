/*
 * Checks package names and turns a saved per-app proxy configuration, plus extra packages that
 * must stay excluded, into a ResolvedAppProxyPolicy. resolvePolicy rejects bad input first, then
 * derives the allowed and disallowed sets from the mode. Each rejection throws PolicyException
 * with a short reason code.
 */
package app.proxy;

import java.util.Set;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.SetsKt;
import kotlin.text.Regex;

public abstract class AppProxyPolicies {

    /**
     * The whole string must match one or more dot-separated segments, each starting with an ASCII
     * letter: "a.b_1" passes, while "1a" and "a..b" fail.
     */
    public static final Regex PACKAGE_NAME_PATTERN = new Regex("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)*");
    
    public static boolean isValidPackageName(String packageName) {
        int length = packageName.length();
        boolean valid = false;
        // Length is checked first, so empty names and names of 256 or more characters fail without
        // running the regex.
        if (1 <= length && length < 256) {
            valid = PACKAGE_NAME_PATTERN.matches(packageName);
        }
        return valid;
    }

    public static ResolvedAppProxyPolicy resolvePolicy(ProxyConfig config, String policies, Set userSet) {
        ProxyMode mode = config.mode;
        Set packages = config.packages;
        boolean validSavedPolicy = config.valid;
        if (!validSavedPolicy) {
            throw new PolicyException("invalid_saved_policy");
        }
        int maxPackages = 2048;
        // The policies argument is itself checked as one package name, and either list above 2048
        // entries is rejected.
        if (!isValidPackageName(policies) || packages.size() > maxPackages || userSet.size() > maxPackages) {
            throw new PolicyException("invalid_package_list");
        }
        Set persistedPackages = SetsKt.plus(packages, (Iterable) userSet);
        boolean valid = persistedPackages.isEmpty();
        if (!valid) {
            for (Object s : persistedPackages) {
                if (!AppProxyPolicies.isValidPackageName((String) s)) {
                    throw new PolicyException("invalid_package_list");
                }
            }
        }
        // Example: packages {a.b, c.d}, userSet {e.f} and policies "g.h" give enforcedExcluded
        // {e.f, g.h} and, under ONLY_SELECTED, allowed {a.b, c.d}. If packages were only {g.h},
        // allowed would be empty and the call throws.
        Set enforcedExcluded = SetsKt.plus(userSet, policies);
        Set disallowedPackages = SetsKt.emptySet();
        Set allowedPackages = disallowedPackages;
        if (mode == ProxyMode.ONLY_SELECTED) {
            allowedPackages = SetsKt.minus(packages, (Iterable) enforcedExcluded);
        }
        if (mode == ProxyMode.ONLY_SELECTED && allowedPackages.isEmpty()) {
            throw new PolicyException("empty_allowed_list");
        }

        // Ordinal 0 disallows only the enforced exclusions, ordinal 1 also disallows the saved
        // packages, and ordinal 2 leaves disallowed empty.
        switch (mode.ordinal()) {
            case 0:
                disallowedPackages = enforcedExcluded;
                break;
            case 1:
                disallowedPackages = SetsKt.plus(enforcedExcluded, (Iterable) packages);
                break;
            case 2:
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        return new ResolvedAppProxyPolicy(mode, allowedPackages, disallowedPackages, packages.size(), enforcedExcluded);
    }
}
