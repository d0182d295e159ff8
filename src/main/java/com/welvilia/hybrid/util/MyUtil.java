/*
 * Treats null, empty and whitespace-only strings such as "  " as empty.
 */
package com.welvilia.hybrid.util;

public class MyUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
