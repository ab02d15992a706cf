/*
 * Picks a phone number controller by numeric country calling code, returning a new instance on
 * each call.
 */
package com.meituan.passport.country;

import com.meituan.android.paladin.Paladin;
import com.meituan.passport.country.phonecontroler.GroupedNumberFormatter;
import com.meituan.passport.country.phonecontroler.PhoneController;
import com.meituan.passport.country.phonecontroler.PhoneNumberFormatter;
import com.meituan.passport.country.phonecontroler.ShortGroupedNumberFormatter;

public final class PhoneControllerFactory {

    static {
        Paladin.record("50f41a1303c23bc632ef224c9254c413");
    }

    public static PhoneController getPhoneController(int countryCode) {
        PhoneController phoneController;
        // Code 86 gets PhoneNumberFormatter, 886 gets ShortGroupedNumberFormatter, and every other
        // value, including 0 or negatives, gets GroupedNumberFormatter.
        switch (countryCode) {
            case 86:
                phoneController = new PhoneNumberFormatter();
                break;
            case 886:
                phoneController = new ShortGroupedNumberFormatter();
                break;
            default:
                phoneController = new GroupedNumberFormatter();
        }
        return phoneController;
    }
}
