package app.proxy;

import java.util.Comparator;

/**
 * Orders AppEntry values by packageName ignoring case, so names differing only in case compare
 * equal.
 */
public final class CaseInsensitiveComparator implements Comparator {

    @Override
    public final int compare(Object obj1, Object obj2) {
        String s1 = ((AppEntry)obj1).packageName;
        String s2 = ((AppEntry)obj2).packageName;
        return String.CASE_INSENSITIVE_ORDER.compare(s1, s2);
    }
}
