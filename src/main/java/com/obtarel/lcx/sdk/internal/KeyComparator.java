/*
 * Orders Map entries by key, comparing char values position by position. The first differing char
 * decides, and when one key is a prefix of the other the shorter one sorts first. For example,
 * "ab" against "abc" stops the loop at index 2 and returns -1.
 */
package com.obtarel.lcx.sdk.internal;

import java.util.Comparator;
import java.util.Map;

public class KeyComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {

        // Arguments that are not Map entries throw ClassCastException, and a null key throws
        // NullPointerException.
        Map.Entry<String, Object> entry1 = (Map.Entry<String, Object>) o1;
        Map.Entry<String, Object> entry2 = (Map.Entry<String, Object>) o2;

        char[] array1 = entry1.getKey().toCharArray();
        char[] array2 = entry2.getKey().toCharArray();

        int index = 0;
        while (index < array1.length && index < array2.length) {
            if (array1[index] > array2[index]) {
                return 1;
            } else if (array1[index] < array2[index]) {
                return -1;
            }
            index++;
        }

        if (array1.length == array2.length) {
            return 0;
        } else if (index == array1.length) {
            return -1;
        } else if (index == array2.length) {
            return 1;
        } else {
            return 0;
        }
    }
}
