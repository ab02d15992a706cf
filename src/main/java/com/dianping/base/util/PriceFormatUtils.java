package com.dianping.base.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Prices as the cashier shows them: at most two decimals, no trailing zeros (12.5, 12, 0.05).
 */
public class PriceFormatUtils {

    public static String formatPrice(double price) {
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(price);
    }
}
