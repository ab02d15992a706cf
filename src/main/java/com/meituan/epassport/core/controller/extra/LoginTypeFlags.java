/*
 * Packs login-screen options into one int mask. buildLoginFlags reads switches from
 * ThemeHolder.theme into bits 1, 2, 4 and 8 and sets 0x400. It then passes the mask to
 * applyLoginType, which writes the theme's login type into bits 0x30; getLoginType decodes those
 * bits back.
 */
package com.meituan.epassport.core.controller.extra;

import com.meituan.epassport.theme.EPassportTheme;
import com.meituan.epassport.theme.ThemeHolder;

/**
 * Bit flags for the login mode. Bits 0x30 hold the login type.
 */
public class LoginTypeFlags {
    public static final int[] LOGIN_FLAGS;

    static {
        com.meituan.android.paladin.b.a("523aa2e79ef00d985de43eb91a54deb2");
        LOGIN_FLAGS = new int[]{0, 1, 10, 11, 12, 13, 103};
    }


    /**
     * Only bits 0x30 are read, so the switch sees just 0, 0x10, 0x20 or 0x30; for example 0x415
     * masks to 0x10 and gives MOBILE.
     */
    public static EPassportTheme.LoginType getLoginType(final int mode) {
        switch (mode & 0x30) {
            case 0x10:
                return EPassportTheme.LoginType.MOBILE;
            case 0:
                return EPassportTheme.LoginType.ACCOUNT;
            default:
            case 0x20:
                return EPassportTheme.LoginType.ACCOUNT_MOBILE;
            case 0x30:
                return EPassportTheme.LoginType.MOBILE_ACCOUNT;
        }
    }

    /**
     * ACCOUNT clears both type bits, while the other types only OR bits in, so the result matches
     * the theme only when bits 0x30 start clear, as they do in buildLoginFlags.
     */
    public static int applyLoginType(final int mode) {
        switch (ThemeHolder.theme.getLoginType()) {
            case ACCOUNT:
                return mode & ~0x30;
            case MOBILE:
                return mode | 0x10;
            case ACCOUNT_MOBILE:
                return mode | 0x20;
            case MOBILE_ACCOUNT:
                return mode | 0x30;
            default:
                return mode | 0x20;
        }
    }

    public static int buildLoginFlags() {
        int mode = 0;
        if (ThemeHolder.theme.isSmsEnabled()) {
            mode |= 1;
        }
        if (ThemeHolder.theme.isShowRegister()) {
            mode |= 4;
        }
        if (ThemeHolder.theme.isAgreementChecked()) {
            mode |= 2;
        }
        if (ThemeHolder.theme.isGuideEnabled()) {
            mode |= 8;
        }
        // Always set here, so lacksBit10 is false for any mask from this method; with SMS and
        // register on and type MOBILE the result is 1|4|0x400|0x10 = 0x415.
        mode |= 0x400;
        return applyLoginType(mode);
    }

    public static boolean hasBit1(final int mode) {
        return (mode & 1) != 0;
    }

    public static boolean hasBit4(final int mode) {
        return (mode & 4) != 0;
    }

    public static boolean hasBit13(final int mode) {
        return (mode & 0x2000) != 0;
    }

    public static boolean lacksBit10(final int mode) {
        return (mode & 0x400) == 0;
    }

    public static boolean hasBit11(final int mode) {
        return (mode & 0x800) != 0;
    }

    public static boolean hasBit12(final int mode) {
        return (mode & 0x1000) != 0;
    }
}
