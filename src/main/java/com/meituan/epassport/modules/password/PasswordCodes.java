/*
 * Translates an integer method code, and for two lookups an action code too, into fixed string
 * identifiers through nested switches; the three static methods share no state.
 */
package com.meituan.epassport.modules.password;

import com.meituan.android.paladin.PaladinResources;

public class PasswordCodes {
    static {
        PaladinResources.a("68cbdf0b897a9d13bd9c8e2db586e23c");
    }

    /**
     * Only methods 1 and 4 have their own code, and every other value, including 2, 3, zero or
     * negatives, falls through to "11". For example, getStatusCode(4) gives "22" and
     * getStatusCode(2) gives "11".
     */
    public static String getStatusCode(int method) {
        switch (method) {
            case 1:
                return "10";
            case 4:
                return "22";
        }
        return "11";
    }


    /**
     * Methods 1 and 2 tell apart action 0, action 1 and any other action, but method 3 only tells
     * action 0 from the rest, so (3, 1) gets the default key. Unknown methods return an empty
     * string, not null.
     */
    public static String getStringKey(int method, int action) {
        switch (method) {
            case 1:
                switch (action) {
                    case 0:
                        return "c_urq7mieh";
                    case 1:
                        return "c_fas57u0t";
                    default:
                        return "c_r9unl5q4";
                }
            case 2:
                switch (action) {
                    case 0:
                        return "c_zcfttpbk";
                    case 1:
                        return "c_f67equv8";
                    default:
                        return "c_pgewb66i";
                }
            case 3:
                switch (action) {
                    case 0:
                        return "c_30t2kapa";
                    default:
                        return "c_8ru3gypf";
                }
            default:
                return "";
        }
    }

    /**
     * Has the same branch layout as getStringKey, so a given (method, action) pair lands in
     * matching branches of both switches; unknown methods again yield "".
     */
    public static String getNumericKey(int method, int action) {
        switch (method) {
            case 1:
                switch (action) {
                    case 0:
                        return "40629561";
                    case 1:
                        return "40629565";
                    default:
                        return "40629573";
                }
            case 2:
                switch (action) {
                    case 0:
                        return "40629587";
                    case 1:
                        return "40629592";
                    default:
                        return "40629595";
                }
            case 3:
                switch (action) {
                    case 0:
                        return "40629537";
                    default:
                        return "40629545";
                }
            default:
                return "";
        }
    }


}
