/*
 * Sorts server error codes into fixed sets by linear search: common codes that are always
 * accepted, conditional codes accepted only for some callers, and special codes. Two single-value
 * checks cover a special error and success. isAllowedCode combines the common set with a caller
 * lookup in CallerRegistry keyed by the request code.
 */
package com.meituan.android.yoda.config;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.data.CallerRegistry;
import com.meituan.android.yoda.retrofit.Error;

/**
 * 错误码配置类，定义可接受的错误
 */
public final class ErrorCodeConfig {

    static {
        PaladinResources.register("0c3372c35cd0a0c5431a048772bb282c");
    }

    /**
     * Accepted by both isKnownCode and isAllowedCode, whatever the caller.
     */
    private static final int[] COMMON_CODES = {
            121001,
            121002,
            121003,
            121005,
            121006,
            121007,
            121018,
            121044,
            121045,
            121049,
            121070,
            121071,
            121099,
            121000,
            1211111
    };

    /**
     * Accepted by isAllowedCode only when the caller's result data has a category other than
     * "GROUP".
     */
    private static final int[] CONDITIONAL_CODES = {
            121004,
            121009,
            121010,
            121011,
            121036,
            121040,
            121042,
            121043,
            121046,
            121050,
            121051,
            121052,
            121053,
            121055,
            121056,
            121057,
            121058,
            121061,
            121064,
            121065,
            121066,
            121067,
            121086,
            121087,
            121088,
            121098,
            121099,
            121094,
            121103,
            121104,
    };

    private static final int[] SPECIAL_CODES = {
            121080,
            121081,
            121090,
            121091,
            121079,
            121084,
            121095,
            121008,
            121100,
            121101,
            121102,
    };

    public static boolean isSpecialCode(int code) {
        for (int specialCode : SPECIAL_CODES) {
            if (specialCode == code) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ignores the caller, so it accepts conditional codes that isAllowedCode may refuse.
     */
    public static boolean isKnownCode(int code) {
        for (int acceptCode : COMMON_CODES) {
            if (acceptCode == code) {
                return true;
            }
        }
        for (int acceptCode : CONDITIONAL_CODES) {
            if (acceptCode == code) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAllowedCode(int code, String requestCode) {
        for (int acceptCode : COMMON_CODES) {
            if (acceptCode == code) {
                return true;
            }
        }
        // A missing caller or null data rejects every conditional code. An absent category counts
        // as not "GROUP": for example, 121004 with no category gives true, and with category
        // "GROUP" gives false.
        if (CallerRegistry.get(requestCode) != null && CallerRegistry.get(requestCode).yodaResult.data != null) {
            if (!"GROUP".equals((String) CallerRegistry.get(requestCode).yodaResult.data.get("category"))) {
                for (int acceptCode : CONDITIONAL_CODES) {
                    if (acceptCode == code) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isSpecialError(Error error) {
        // A null error gives false. Only code 1210000 on the Error's code field matches.
        return error != null && error.code == 1210000;
    }

    public static boolean isSuccessCode(int responseCode) {
        // Only 0 counts as success; every other value, negative ones included, does not.
        return responseCode == 0;
    }

}
