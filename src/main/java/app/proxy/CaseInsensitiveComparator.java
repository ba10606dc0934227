/*
 * Orders AppEntry objects by package name ignoring case, so "com.B" and "com.b" compare equal; any
 * other argument type fails the cast with ClassCastException.
 */
package app.proxy;

import java.util.Comparator;

public final class CaseInsensitiveComparator implements Comparator {

    @Override
    public final int compare(Object first, Object second) {
        String firstPackage = ((AppEntry)first).packageName;
        String secondPackage = ((AppEntry)second).packageName;
        return String.CASE_INSENSITIVE_ORDER.compare(firstPackage, secondPackage);
    }
}
