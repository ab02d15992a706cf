/*
 * Global mutable switches for the ad code: the start time is taken when the class loads, and the
 * module ID set starts with 1.
 */
package com.soldedor.ad.util;

import java.util.HashSet;
import java.util.Set;

public class AdConfig {

    public static long startTimeMillis = System.currentTimeMillis();

    public static boolean enabled = true;
    public static boolean verbose = true;
    public static Set<Integer> moduleIds = new HashSet<Integer>();
    static {
        moduleIds.add(1);
    }
}
