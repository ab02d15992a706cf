/*
 * Map keys under which verification results are written into request parameters. ErrorTransform
 * uses the snake_case pair, while VerifyTransform uses the camelCase pair and secondVerify.
 */
package com.meituan.epassport.libcore.constants;

import com.meituan.android.paladin.b;

public class ParamsConstant {
    static {
        b.a("29d07efc3d74050eead70a46e7f6ead8");
    }

    public static final String REQUEST_CODE = "request_code";
    public static final String RESPONSE_CODE = "response_code";
    public static final String SECOND_VERIFY = "secondVerify";

    public static final String REQUEST_CODE_NEW = "requestCode";
    public static final String RESPONSE_CODE_NEW = "responseCode";
}
