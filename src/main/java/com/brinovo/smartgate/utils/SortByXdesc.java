/*
 * Sorts strings in descending, case-insensitive order by swapping the operands; non-String
 * elements make the cast throw.
 */
package com.brinovo.smartgate.utils;

import java.util.Comparator;

public class SortByXdesc implements Comparator<Object> {

    @Override
    public int compare(Object lhs, Object rhs) {
        String point1 = (String) lhs;
        String point2 = (String) rhs;
        return point2.compareToIgnoreCase(point1);
    }

}
