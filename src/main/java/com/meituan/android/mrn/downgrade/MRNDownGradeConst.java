/*
 * Path values compared with a URI's path ("/mrn", "/web") and query-parameter names read by
 * MRNDownGradeConfig when matching downgrade rules.
 */
package com.meituan.android.mrn.downgrade;

import com.meituan.android.paladin.b;

public final class MRNDownGradeConst {

    static {
        b.a("2cdba09c7917e0289b97111a26236d75");
    }

    public static final String MRN = "/mrn";
    public static final String MRN_BIZ = "mrn_biz";
    public static final String MRN_ENTRY = "mrn_entry";
    public static final String MRN_COMPONENT = "mrn_component";
    public static final String WEB = "/web";
    public static final String WEB_QS = "qs";
    public static final String WEB_URL = "url";
}
