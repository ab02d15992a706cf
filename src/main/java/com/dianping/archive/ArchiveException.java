/*
 * Checked exception carrying only a message; ArchiveDecodable.decode declares it.
 */
package com.dianping.archive;

public class ArchiveException extends Exception {

    private static final long serialVersionUID = 1487813400896347945L;

    static {
        com.meituan.android.paladin.b.a("e1cbb7345cd20c1dbae86a5b204c6967");
    }
    public ArchiveException(String message) {
        super(message);
    }
}
