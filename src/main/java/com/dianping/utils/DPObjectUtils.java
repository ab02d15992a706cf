package com.dianping.utils;

/**
 * Checks on the objects the servers send: {@link DSUtils}.
 */
public class DPObjectUtils extends DSUtils {

    public static boolean isDPObjectOf(Object object, String className) {
        return isDPObjectof(object, className);
    }
}
