/*
 * A pair of strings ordered by first, then by second when the firsts are equal; comparing with a
 * non-StringPair throws ClassCastException.
 */
package com.synetro.gdzieonjest;

import android.util.Pair;

public class StringPair extends Pair<String, String> implements Comparable {
    public StringPair(String s, String t) {
        super(s, t);
    }

    @Override
    public int compareTo(Object o) {
        if (!(o instanceof StringPair)) {
            throw new ClassCastException("A Person object expected.");
        }
        StringPair p = (StringPair) o;
        int cmp = first.compareTo(p.first);
        return cmp != 0 ? cmp : second.compareTo(p.second);
    }

}
