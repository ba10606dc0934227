/*
 * Implements the two-argument za.p_2 function, with type choosing the body. Types 0 to 6 call a
 * static method, passing the captured target as the first argument and the two arguments cast to
 * the types that method expects. Types 7 and 8 search text for delimiters from a start index and
 * return a la.g_2 built from the match position and length, or null when nothing matches. The
 * default body checks that a context element passed in agrees with the collector's own element for
 * the same key and returns the updated count. The runtime class of target must match the type
 * code, or the casts throw ClassCastException.
 */
package app.dispatch3;

import ads.loader.a0_2;

import com.zero.ping.vpn.ui.MainActivity;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import lb.i1_2;

import yads.cd1;
import yads.hx2;
import yads.jw2;
import yads.l22;
import yads.o12;
import yads.pe2;
import yads.px2;
import yads.r12;
import yads.x8;

/**
 * Two-argument callback shared by several call sites; {@code type} selects the body.
 */
public final class PolicyFactory implements za.p_2 {
    /**
     * Cases 0 to 8 are explicit; every other value runs the default body.
     */
    public final int type;
    /**
     * Its class depends on type: MainActivity for 0, char[] for 7, a List of String for 8, pb.g_2
     * for the default, and the named yads classes otherwise.
     */
    public final Object target;

    public PolicyFactory(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.type) {
            case 0:
                // Both arguments are cast to String, so callers must pass strings for type 0.
                return MainActivity.onStatusPhaseUpdate((MainActivity) this.target, (String) obj, (String) obj2);
            case 1:
                return cd1.a((o12) this.target, (Exception) obj, (za.a_2) obj2);
            case 2:
                return hx2.a((hx2) this.target, (String) obj, (x8) obj2);
            case 3:
                return jw2.a((jw2) this.target, (String) obj, (x8) obj2);
            case 4:
                return pe2.a((pe2) this.target, (l22) obj, (l22) obj2);
            case 5:
                return px2.a((px2) this.target, (String) obj, (x8) obj2);
            case 6:
                return r12.a((r12) this.target, (List) obj, (List) obj2);
            case 7:
                {
                    // Finds the next delimiter character at or after the start index.
                    char[] delimiters = (char[]) this.target;
                    CharSequence text = (CharSequence) obj;
                    int startIndex = (Integer) obj2;
                    int index = ib.l_2.p0(text, delimiters, startIndex, false);
                    la.g_2 match;
                    // A negative index means no delimiter was found, so null is returned. A match
                    // always spans one char, so its length is fixed at 1.
                    if (index < 0) {
                        match = null;
                    } else {
                        match = new la.g_2(index, 1);
                    }
                    return match;
                }
            case 8:
                {
                    // Finds the next delimiter string at or after the start index.
                    Collection delimiters = (Collection) (List) this.target;
                    CharSequence text = (CharSequence) obj;
                    int startIndex = (Integer) obj2;
                    int size = delimiters.size();
                    la.g_2 result = null;
                    la.g_2 found;
                    search: {
                        // With exactly one delimiter the search is handed to ib.l_2.o0 instead of
                        // looping over positions.
                        if (size == 1) {
                            Iterable iterable = (Iterable) delimiters;
                            Object single;
                            // Lists take their single element through ma.m_2.y0. Other collections
                            // are read by iterator, which throws NoSuchElementException when
                            // empty, and calls a0_2.h and returns null when a second element
                            // exists.
                            if (iterable instanceof List) {
                                single = ma.m_2.y0((List) iterable);
                            } else {
                                Iterator iterator = iterable.iterator();
                                if (!iterator.hasNext()) {
                                    throw new NoSuchElementException("Collection is empty.");
                                }
                                single = iterator.next();
                                if (iterator.hasNext()) {
                                    a0_2.h("Collection has more than one element.");
                                    return null;
                                }
                            }
                            String delimiter = (String) single;
                            int index = ib.l_2.o0(text, delimiter, startIndex, false, 4);
                            if (index >= 0) {
                                found = new la.g_2(index, delimiter);
                            } else {
                                found = null;
                            }
                        } else {
                            // A negative start is clamped to 0 before building the scan range.
                            if (startIndex < 0) {
                                startIndex = 0;
                            }
                            fb.e_2 range = new fb.g_2(startIndex, text.length(), 1);
                            int step = range.e;
                            int last = range.d;
                            if (text instanceof String) {
                                // The scan runs only when the progression from startIndex to
                                // range.d is non-empty for its step direction; otherwise there is
                                // no match.
                                if (step > 0 && startIndex <= last || step < 0 && last <= startIndex) {
                                    while (true) {
                                        String matched = null;
                                        // At each position, delimiters are tried in iteration
                                        // order and the first hit wins. For example, with "a"
                                        // listed before "ab", text "ab" at that position matches
                                        // "a".
                                        for (Object candidate : delimiters) {
                                            String delimiter = (String) candidate;
                                            // For String input, regionMatches compares the whole
                                            // delimiter against the text at startIndex with case
                                            // kept; a delimiter longer than the remaining text
                                            // cannot match.
                                            if (delimiter.regionMatches(0, (String) text, startIndex, delimiter.length())) {
                                                matched = delimiter;
                                                break;
                                            }
                                        }
                                        if (matched != null) {
                                            found = new la.g_2(startIndex, matched);
                                            break search;
                                        }
                                        // Checked before the increment, so the loop stops exactly
                                        // at last instead of stepping past it.
                                        if (startIndex == last) {
                                            break;
                                        }
                                        startIndex += step;
                                    }
                                    found = null;
                                } else {
                                    found = null;
                                }
                            } else if (step > 0 && startIndex <= last || step < 0 && last <= startIndex) {
                                while (true) {
                                    String matched = null;
                                    for (Object candidate : delimiters) {
                                        String delimiter = (String) candidate;
                                        // Non-String text is matched through ib.l_2.w0 with the
                                        // same offsets and false as its final argument.
                                        if (ib.l_2.w0(delimiter, 0, text, startIndex, delimiter.length(), false)) {
                                            matched = delimiter;
                                            break;
                                        }
                                    }
                                    if (matched != null) {
                                        found = new la.g_2(startIndex, matched);
                                        break search;
                                    }
                                    if (startIndex == last) {
                                        break;
                                    }
                                    startIndex += step;
                                }
                                found = null;
                            } else {
                                found = null;
                            }
                        }
                    }
                    // The matched delimiter is turned into a position plus length, so a
                    // two-character delimiter gives a length of 2.
                    if (found != null) {
                        result = new la.g_2(found.c, ((String) found.d).length());
                    }
                    return result;
                }
            default:
                {
                    // Checks that an emission comes from the collecting coroutine.
                    pb.g_2 collector = (pb.g_2) this.target;
                    int count = (Integer) obj;
                    pa.e_2 element = (pa.e_2) obj2;
                    pa.f_2 key = element.getKey();
                    // The collector's own element for the same key is looked up in collector.n.
                    pa.e_2 collectElement = collector.n.get(key);
                    // For the key lb.z0_2.c, the emitting job is walked up through its parents
                    // instead of being compared directly.
                    if (key == lb.z0_2.c) {
                        lb.a1 collectJob = (lb.a1) collectElement;
                        lb.a1 emissionJob = (lb.a1) element;
                        while (true) {
                            lb.a1 parent = null;
                            if (emissionJob == null) {
                                break;
                            }
                            // The walk stops at the collecting job or at the first job that is not
                            // a qb.q_2.
                            if (emissionJob == collectJob || !(emissionJob instanceof qb.q_2)) {
                                break;
                            }
                            qb.q_2 scope = (qb.q_2) emissionJob;
                            // The parent comes from the handle stored for the scope in i1_2.d; a
                            // missing handle ends the walk with null.
                            lb.n_2 handle = (lb.n_2) i1_2.d.get(scope);
                            if (handle != null) {
                                parent = handle.getParent();
                            }
                            emissionJob = parent;
                        }
                        // If the walk ends anywhere other than the collecting job, an
                        // IllegalStateException is thrown; a null collecting job is matched only
                        // by a walk that ends in null.
                        if (emissionJob != collectJob) {
                            throw new IllegalStateException("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of "
                                    + emissionJob + ", expected child of " + collectJob
                                    + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'");
                        }
                        // The element is counted only when the collecting job is non-null.
                        if (collectJob != null) {
                            count++;
                        }
                    } else if (element != collectElement) {
                        count = Integer.MIN_VALUE;
                    } else {
                        count++;
                    }
                    return count;
                }
        }
    }
}
