/*
 * Time constants in milliseconds, plus a transfer timeout that grows with size and is clamped
 * between 30 s and 10 min.
 */
package com.sankuai.xm.protobase.utils;

public class SDKBaseUtils {
    /**
     * 半分钟
     */
    public static final int HALF_MIN = 1000 * 30;
    /**
     * 三分钟
     */
    public static final int THREE_MIN = 1000 * 60 * 3;
    /**
     * 五分钟
     */
    public static final int FIVE_MIN = 1000 * 60 * 5;
    /**
     * 十分钟
     */
    public static final int TEN_MIN = 1000 * 60 * 10;

    /**
     * 根据文件大小计算超时时间(文件过大的情况下，上传和下载的超时时间与文件大小有关)
     * 
     * @param size
     *            文件大小
     * @return 超时时间
     */
    public static int getUploadTimeOut(long size) {
        // size is divided into whole millions. For example, 5,500,000 gives factor 5 and a timeout
        // of 6 min. Any size of 9,000,000 or more reaches the 10 min cap. A non-negative size
        // never goes below 60 s, so the 30 s floor only applies to negative sizes.
        int factor = (int) (size / (1000 * 1000));
        int timeout = (factor + 1) * 1000 * 60;
        if (timeout > TEN_MIN) {
            timeout = TEN_MIN;
        }
        if (timeout < HALF_MIN) {
            timeout = HALF_MIN;
        }
        return timeout;
    }
}
