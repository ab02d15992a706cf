/*
 * Checked exception that DownloadException.toException falls back to when the original class
 * cannot be rebuilt, keeping the message.
 */
package com.meituan.android.downloadmanager.model;

import com.meituan.android.paladin.b;

public class UnKnowException extends Exception {

    static {
        b.a("02d1cd503414cca4ab3ee2764bc370ff");
    }

    public UnKnowException() {
        super();
    }

    public UnKnowException(String message) {
        super(message);
    }
}
