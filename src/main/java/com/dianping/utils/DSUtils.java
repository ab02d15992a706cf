package com.dianping.utils;

import com.dianping.archive.DPObject;

/**
 * Checks on the objects the servers send.
 */
public class DSUtils {

    /** True when the object is a DPObject of the named class ("Business", "ResourceAd" ...). */
    public static boolean isDPObjectof(Object object, String className) {
        return object instanceof DPObject && ((DPObject) object).isClass(className);
    }
}
