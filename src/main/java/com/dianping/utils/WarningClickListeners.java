package com.dianping.utils;

import com.dianping.archive.DPObject;

/**
 * Checks on list items: which items are data rows (as against the loading, error and empty
 * placeholders the list adapters add).
 */
public class WarningClickListeners {

    /** Whether item is a data row: an object the server sent. */
    public static boolean isValid(Object item) {
        return item instanceof DPObject;
    }
}
