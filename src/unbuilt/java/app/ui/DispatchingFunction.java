/*
 * A two-argument function for bb.p_2 whose behavior is picked by the type fixed at construction.
 * target is the receiver and is cast differently in each branch. Case 0 forwards to
 * MainActivity.onProgressUpdate, and cases 1 to 8 forward to static a methods on yads classes.
 * Cases 9 and 10 search a CharSequence from a start index and return the match position with a
 * length, or null. The default branch checks and advances an int count for a stored element
 * lookup. Any argument whose type does not fit the chosen branch throws ClassCastException.
 */
package app.ui;

import com.zero.ping.vpn.ui.MainActivity;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import yads.b42;
import yads.cx4;
import yads.ez2;
import yads.of1;
import yads.pf2;
import yads.qx2;
import yads.t9;
import yads.tg2;
import yads.ty2;
import yads.u24;
import yads.u83;
import yads.v42;
import yads.vz3;
import yads.xi;
import yads.xy2;
import yads.y32;
import yads.zy2;

public final class DispatchingFunction implements bb.p_2 {
    /**
     * Values 0 to 10 pick their own case; anything else, negative included, reaches the default
     * branch.
     */
    public final int type;
    /**
     * Depending on type, this holds a MainActivity, a yads receiver, a char array, a List of
     * strings or an rb.g_2.
     */
    public final Object target;

    public DispatchingFunction(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.type) {
            case 0:
                // Both arguments must be Strings; the method's return value is passed straight
                // back.
                return MainActivity.onProgressUpdate((MainActivity) this.target, (String) obj, (String) obj2);
            case 1:
                // Cases 1 to 7 cast target and both arguments and return whatever the static a
                // method returns.
                return b42.a((b42) this.target, (List) obj, (List) obj2);
            case 2:
                return ez2.a((ez2) this.target, (cx4) obj, (pf2) obj2);
            case 3:
                // Here the target is cast to y32 while the call goes to of1.a, so target must be a
                // y32.
                return of1.a((y32) this.target, (Exception) obj, (bb.a_2) obj2);
            case 4:
                return qx2.a((qx2) this.target, (xi) obj, (pf2) obj2);
            case 5:
                return tg2.a((tg2) this.target, (v42) obj, (v42) obj2);
            case 6:
                return ty2.a((ty2) this.target, (u83) obj, (pf2) obj2);
            case 7:
                return xy2.a((xy2) this.target, (vz3) obj, (u24) obj2);
            case 8: {
                zy2 receiver = (zy2) this.target;
                t9 argument = (t9) obj;
                // Only a null second argument reaches zy2.a; any non-null value calls ed.c8_2.c
                // and returns null.
                if (obj2 == null) {
                    return zy2.a(receiver, argument, null);
                }
                ed.c8_2.c();
                return null;
            }
            case 9: {
                char[] chars = (char[]) this.target;
                CharSequence charSequence = (CharSequence) obj;
                int intValue = ((Integer) obj2).intValue();
                // Searches charSequence for the chars from start index intValue with false as the
                // fourth argument.
                int index = kb.l_2.g0(charSequence, chars, intValue, false);
                // A negative index means no match and gives null; a hit is reported as its index
                // with a fixed length of 1.
                if (index < 0) {
                    return null;
                }
                return new na.g_2(Integer.valueOf(index), Integer.valueOf(1));
            }
            case 10: {
                List list = (List) this.target;
                CharSequence charSequence = (CharSequence) obj;
                int intValue = ((Integer) obj2).intValue();
                Collection collection = list;
                na.g_2 match;
                search:
                {
                    // With exactly one candidate, this path uses a single-string search instead of
                    // scanning every position.
                    if (collection.size() == 1) {
                        Iterable iterable = collection;
                        Object single;
                        if (iterable instanceof List) {
                            // Takes the sole element, through oa.l_2.G0 for a List or the iterator
                            // otherwise.
                            single = oa.l_2.G0((List) iterable);
                        } else {
                            Iterator it = iterable.iterator();
                            if (!it.hasNext()) {
                                throw new NoSuchElementException("Collection is empty.");
                            }
                            single = it.next();
                            if (it.hasNext()) {
                                ed.z1_2.e("Collection has more than one element.");
                                return null;
                            }
                        }
                        String str = (String) single;
                        // A non-negative result from kb.l_2.f0 becomes the match index, paired
                        // with the candidate itself.
                        int index = kb.l_2.f0(charSequence, str, intValue, false, 4);
                        if (index >= 0) {
                            match = new na.g_2(Integer.valueOf(index), str);
                        } else {
                            match = null;
                        }
                    } else {
                        // Negative start indexes are clamped to 0 before the scan.
                        if (intValue < 0) {
                            intValue = 0;
                        }
                        // range.e is used as the step and range.d as the last position the scan
                        // checks.
                        hb.e_2 range = new hb.g_2(intValue, charSequence.length(), 1);
                        boolean isString = charSequence instanceof String;
                        int step = range.e;
                        int last = range.d;
                        // Plain Strings are compared with String.regionMatches, which is
                        // case-sensitive and false when the candidate runs past the end; other
                        // CharSequences use kb.l_2.n0 with the same offsets and false.
                        if (isString) {
                            // When the start lies beyond the last position in the step's
                            // direction, the scan is skipped and there is no match.
                            if ((step > 0 && intValue <= last) || (step < 0 && last <= intValue)) {
                                while (true) {
                                    String found = null;
                                    Iterator it2 = collection.iterator();
                                    while (it2.hasNext()) {
                                        String candidate = (String) it2.next();
                                        // The earliest position wins, and at that position the
                                        // first candidate in collection order wins: with
                                        // candidates "a" then "ab" against text "ab", "a" is
                                        // chosen. An empty collection never matches, so the result
                                        // is null.
                                        if (candidate.regionMatches(0, (String) charSequence, intValue, candidate.length())) {
                                            found = candidate;
                                            break;
                                        }
                                    }
                                    if (found != null) {
                                        match = new na.g_2(Integer.valueOf(intValue), found);
                                        break search;
                                    }
                                    // The last position is checked before the loop stops, so the
                                    // scan covers it too.
                                    if (intValue == last) {
                                        break;
                                    }
                                    intValue += step;
                                }
                                match = null;
                            } else {
                                match = null;
                            }
                        } else if ((step > 0 && intValue <= last) || (step < 0 && last <= intValue)) {
                            while (true) {
                                String found = null;
                                Iterator it3 = collection.iterator();
                                while (it3.hasNext()) {
                                    String candidate = (String) it3.next();
                                    if (kb.l_2.n0(candidate, 0, charSequence, intValue, candidate.length(), false)) {
                                        found = candidate;
                                        break;
                                    }
                                }
                                if (found != null) {
                                    match = new na.g_2(Integer.valueOf(intValue), found);
                                    break search;
                                }
                                if (intValue == last) {
                                    break;
                                }
                                intValue += step;
                            }
                            match = null;
                        } else {
                            match = null;
                        }
                    }
                }
                if (match == null) {
                    return null;
                }
                // Returns the index with the matched string's length: a match of "::" at index 4
                // gives 4 and 2.
                return new na.g_2(match.c, Integer.valueOf(((String) match.d).length()));
            }
            default: {
                // count is the running value passed in as the first argument, and element is the
                // item being checked against collector.n.
                rb.g_2 collector = (rb.g_2) this.target;
                int count = ((Integer) obj).intValue();
                ra.e_2 element = (ra.e_2) obj2;
                ra.f_2 key = element.getKey();
                // Looks up the element that collector.n stores under the same key, for comparison
                // with the incoming one.
                ra.e_2 collectElement = collector.n.get(key);
                // For this key, the incoming element is walked through its parents rather than
                // compared directly.
                if (key == nb.z0_2.c) {
                    nb.a1 collectJob = (nb.a1) collectElement;
                    nb.a1 emissionJob = (nb.a1) element;
                    while (true) {
                        nb.a1 parent = null;
                        if (emissionJob == null) {
                            break;
                        }
                        // The walk stops at null, at the stored element, or at anything that is
                        // not an sb.q_2; a missing handle in nb.i1_2.d ends the walk at null.
                        if (emissionJob == collectJob || !(emissionJob instanceof sb.q_2)) {
                            break;
                        }
                        nb.n_2 handle = (nb.n_2) nb.i1_2.d.get((sb.q_2) emissionJob);
                        if (handle != null) {
                            parent = handle.getParent();
                        }
                        emissionJob = parent;
                    }
                    // Ending anywhere but the stored element throws, with a message that reports
                    // both of them.
                    if (emissionJob != collectJob) {
                        throw new IllegalStateException("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of "
                                + emissionJob + ", expected child of " + collectJob
                                + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'");
                    }
                    // Counts only when a stored element exists; with none, count comes back
                    // unchanged.
                    if (collectJob != null) {
                        count++;
                    }
                } else if (element != collectElement) {
                    // A mismatch by reference sets count to Integer.MIN_VALUE, and a later
                    // increment gives MIN_VALUE plus 1, which is still far below zero.
                    count = Integer.MIN_VALUE;
                } else {
                    // The same element by reference adds one, so count 2 becomes 3.
                    count++;
                }
                return count;
            }
        }
    }
}
