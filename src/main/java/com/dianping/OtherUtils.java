package com.dianping;

/**
 * Helpers for splitting "_"-joined tags and comparing doubles with a tolerance.
 */
public class OtherUtils {

    /**
     * 通过tag标示，分割，得到tel tag  或者 tel number
     *
     * @param tag     具体标示
     * @param isPhone 是否需要找到num 如果false 则得到的是activity的标记
     */
    public static String getStr(String tag, boolean isPhone) {
        String[] vars = tag.split("_");
        // Without "_", both branches return the whole tag.
        return isPhone ? vars[vars.length - 1] : vars[0];
    }

    public static int compareDouble(double a, double b) {
        // Gaps under 1e-6 count as equal; otherwise Double.compare decides.
        boolean isEqual = a - b > -0.000001 && a - b < 0.000001;

        return isEqual ? 0 : Double.compare(a, b);
    }
}
