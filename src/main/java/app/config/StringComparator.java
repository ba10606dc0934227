/*
 * Orders any two objects by their String.valueOf text, so null compares as "null".
 */
package app.config;

import java.util.Comparator;

public final class StringComparator implements Comparator {
    @Override
    public int compare(Object left, Object right) {
        String a1 = String.valueOf(left);
        String a2 = String.valueOf(right);
        return kotlin.comparisons.ComparisonsKt.compareValues(a1, a2);
    }
}
