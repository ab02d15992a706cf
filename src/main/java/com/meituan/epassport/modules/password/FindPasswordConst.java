/*
 * Holds the integer codes that select a password-recovery flow, an extra key and a request code,
 * and static lookups. The lookups turn a flow code plus a step into page-id and cid strings, or
 * turn a flow code into a verify event code, falling back for codes they do not list.
 */
package com.meituan.epassport.modules.password;

import com.meituan.android.paladin.b;

public class FindPasswordConst {

    /**
     * Flow codes accepted by the lookups below; NG_TENANT is matched only by getVerifyEvent.
     */
    public static final int PASSWORD = 1;
    public static final int ACCOUNT_AND_PASSWORD = 2;
    public static final int TENANT = 3;
    public static final int NG_TENANT = 4;
    public static final String LAUNCH_TYPE = "launch_type";

    public static final int REQUEST_CODE = 100;

    private static final String PASSWORD_EVENT = "10";
    private static final String TENANT_ACCOUNT_AND_PASSWORD_EVENT = "11";
    private static final String NG_TENANT_EVENT = "22";

    static {
        b.a("68cbdf0b897a9d13bd9c8e2db586e23c");
    }

    /**
     * Steps 0 and 1 pick the first two ids, and any other step, negatives included, picks the
     * last; TENANT has only two, so getPageId(3, 2) returns its second id.
     */
    public static String getPageId(int findType, int step) {
        switch (findType) {
            case FindPasswordConst.PASSWORD:
                if (step == 0)
                    return "40629561";
                else if (step == 1)
                    return "40629565";
                else
                    return "40629573";
            case FindPasswordConst.ACCOUNT_AND_PASSWORD:
                if (step == 0)
                    return "40629587";
                else if (step == 1)
                    return "40629592";
                else
                    return "40629595";
            case FindPasswordConst.TENANT:
                if (step == 0)
                    return "40629537";
                else
                    return "40629545";
        }
        // NG_TENANT and any unlisted code reach here and get an empty string.
        return "";
    }

    /**
     * Uses the same type and step branching as getPageId, with the same empty-string fallback.
     */
    public static String getCid(int findType, int step) {
        switch (findType) {
            case FindPasswordConst.PASSWORD:
                if (step == 0)
                    return "c_urq7mieh";
                else if (step == 1)
                    return "c_fas57u0t";
                else
                    return "c_r9unl5q4";
            case FindPasswordConst.ACCOUNT_AND_PASSWORD:
                if (step == 0)
                    return "c_zcfttpbk";
                else if (step == 1)
                    return "c_f67equv8";
                else
                    return "c_pgewb66i";
            case FindPasswordConst.TENANT:
                if (step == 0)
                    return "c_30t2kapa";
                else
                    return "c_8ru3gypf";
        }
        return "";
    }

    public static String getVerifyEvent(int findType) {
        switch (findType) {
            case FindPasswordConst.PASSWORD:
                return PASSWORD_EVENT;

            case FindPasswordConst.NG_TENANT:
                return NG_TENANT_EVENT;
        }
        // TENANT, ACCOUNT_AND_PASSWORD and any unlisted code share this event, so
        // getVerifyEvent(3) and getVerifyEvent(99) both return "11".
        return TENANT_ACCOUNT_AND_PASSWORD_EVENT;
    }
}
