/*
 * Defines shared image-loader constants: an error command word, the loader's own error codes, base
 * values for other error-code ranges, and a sample rate.
 */
package com.dianping.imagemanager.image.loader;

import com.meituan.android.paladin.b;

public class LoaderConstants {
    public static final String ERROR_COMMAND_WORD = "downloadphotoerror";

    // Loader 错误码范围：10000+
    public static final int ERROR_CODE_DECODE_FAILED = 10001;
    /**
     * Loader codes run consecutively from 10001 to 10014 and stay below 20000, where the next
     * range's base begins.
     */
    public static final int ERROR_CODE_DECODE_OOM = 10002;
    public static final int ERROR_CODE_CACHE_ONLY = 10003;
    public static final int ERROR_CODE_EMPTY_TARGET = 10004;
    public static final int ERROR_CODE_ILLEGAL_REQUEST = 10005;
    public static final int ERROR_CODE_SCALE_AND_ROTATE_FAILED = 10006;
    public static final int ERROR_CODE_SYNC_METHOD_CALLED_IN_UI_THREAD = 10007;
    public static final int ERROR_CODE_REQUIRE_REDIRECT_EXCEED_LIMIT = 10008;
    public static final int ERROR_CODE_FILE_NOT_EXIST = 10009;
    public static final int ERROR_CODE_NULL_ASSET_DATA = 10010;
    public static final int ERROR_CODE_EXCEPTION = 10011;
    public static final int ERROR_CODE_ANIMATED_DECODER_STATUS_ERROR = 10012;
    public static final int ERROR_CODE_ANIMATED_DATA_NULL = 10013;
    public static final int ERROR_CODE_CONTENT_DECODE_ERROR = 10014;

    /**
     * The bases sit 10000 apart, except that 50000 is skipped between the 40000 and 60000 bases.
     */
    public static final int ERROR_CODE_DP_PREFIX = 20000;

    public static final int ERROR_CODE_QCLOUD_PREFIX = 30000;

    public static final int ERROR_CODE_STARMAN_PREFIX = 40000;

    public static final int ERROR_CODE_STARMAN2_PREFIX = 60000;

    public static final int SAMPLE_RATE = 10;

    static {
        // Reading any of the compile-time constants above does not initialize this class, so this
        // block does not run for such reads alone.
        b.a("1c7ec78b679de8e4ec506ed963a8f2a6");
    }
}
