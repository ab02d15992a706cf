/*
 * Packs login-screen options into one int bit mask and reads them back. Bits 0–3 flag tenant code,
 * remember-password, region code and the waimai sign-up text, and bits 4–5 (mask 0x30) hold one of
 * four login types. Bits 10–13 carry the non-local part type, dynamic source, add-account and
 * waimai login flags, and bits 21–23 hold a part type index. The two produce methods build a mask
 * from BizThemeManager.THEME, and the is/get methods decode a mask with a bitwise AND.
 * MODE_GLOBAL_PART_TYPE and MODE_VALUE_PART_TYPE share the value 0x400.
 */
package com.meituan.epassport.core.controller.extra;

import com.meituan.android.paladin.b;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.theme.EPassportTheme;

public class ParamMeasureSpec {

    // region 参数定义
    public static final int MODE_VIEW_TENANT = 0x0001;//0000 0000 0000 0001 展示租户码
    public static final int MODE_VIEW_REMEMBER_PASSWORD = 0x0002;//0000 0000 0000 0010 是否显示"记住密码"，true显示
    public static final int MODE_VIEW_REGION = 0x0004;//0000 0000 0000 0100 展示区号
    public static final int MODE_VIEW_WAIMAI_SIGN_UP = 0x0008;//0000 0000 0000 1000 展示外卖注册文案
    // 登录类型掩码
    public static final int MODE_VIEW_LOGIN_TYPE = 0x0030;
    public static final String KEY_IS_WAIMAI_LOGIN = "isWaiMaiLogin";
    /**
     * A set bit means non-local, so isLocalPartType returns true only when this bit is clear.
     */
    public static final int MODE_GLOBAL_PART_TYPE = 0x400;//   0000 0000 0000 0000 0000 0100 0000 0000 非本地品类标志，0 表示本地品类
    // 参数bit pattern
    public static final int MODE_VALUE_PART_TYPE = 0x400;
    // 是否需要动态看加载信息而改变，用于外卖登陆场景
    public static final int MODE_VALUE_DYNAMIC_SOURCE = 0x800;
    /**
     * Bit 13, tested by isWaimaiLogin and set by produceWaimaiVerficationMode.
     */
    public static final int MODE_VALUE_WAIMAI_LOGIN = 0x2000;

    // 是否需要适配多账号，true适配
    public static final int MODE_VALUE_ADD_ACCOUNT = 0x1000;

    /**
     * The four field values are 0, 1, 2 and 3 shifted left by 4, so a mask with both bits clear
     * decodes as account login.
     */
    private static final int MODE_VIEW_LOGIN_TYPE_ACCOUNT = 0x0;
    private static final int MODE_VIEW_LOGIN_TYPE_MOBILE = 0x0010;
    private static final int MODE_VIEW_LOGIN_TYPE_ACCOUNT_MOBILE = 0x0020;
    private static final int MODE_VIEW_LOGIN_TYPE_MOBILE_ACCOUNT = 0x0030;

    /*****参数****/
    public static final int VALUE_PART_TYPE_INDEX = 0xE00000;//0000 0000 1110 0000 0000 0000 0000 0000
    /**
     * 品类 Type 列表，数组按照 index 排序。
     */
    public static final int[] PART_TYPE_ARRAY;

    static {
        b.a("523aa2e79ef00d985de43eb91a54deb2");
        // Sorted by index as the field doc says: position 2 holds 10 and position 6 holds 103.
        PART_TYPE_ARRAY = new int[]{0, 1, 10, 11, 12, 13, 103};
    }


    public ParamMeasureSpec() {

    }

    /**
     * 是否为本地品类
     */
    public static boolean isLocalPartType(int measureMode) {
        // For example, every mask from produceLoginMode carries 0x400, so this returns false for
        // it.
        return (measureMode & MODE_GLOBAL_PART_TYPE) == 0;
    }

    /**
     * 是否展示租户码
     */
    public static boolean isTenantVisible(int measureMode) {
        return (measureMode & MODE_VIEW_TENANT) != 0;
    }

    public static boolean isWaimaiSignUpVisible(int measureMode) {
        return (measureMode & MODE_VIEW_WAIMAI_SIGN_UP) != 0;
    }

    /**
     * 是否需要添加新账户
     */
    public static boolean isNeedAddAccount(int measureMode) {
        return (measureMode & MODE_VALUE_ADD_ACCOUNT) != 0;
    }

    /**
     * 是否需要外卖登陆
     */
    public static boolean isWaimaiLogin(int measureMode) {
        return (measureMode & MODE_VALUE_WAIMAI_LOGIN) != 0;
    }

    /**
     * 是否要动态调整传入的参数
     */
    public static boolean isNeedDynamicSource(int measureMode) {
        return (measureMode & MODE_VALUE_DYNAMIC_SOURCE) != 0;
    }


    /**
     * 是否展示区号
     */
    public static boolean isRegionVisible(int measureMode) {
        return (measureMode & MODE_VIEW_REGION) != 0;
    }

    public static EPassportTheme.LoginType getLoginType(int measureMode) {
        // The AND leaves only bits 4–5, e.g. 0x415 & 0x30 = 0x10, which gives MOBILE; the four
        // cases cover every value a two-bit field can take.
        switch (measureMode & MODE_VIEW_LOGIN_TYPE) {
            case MODE_VIEW_LOGIN_TYPE_ACCOUNT:
                return EPassportTheme.LoginType.ACCOUNT;
            case MODE_VIEW_LOGIN_TYPE_MOBILE:
                return EPassportTheme.LoginType.MOBILE;
            case MODE_VIEW_LOGIN_TYPE_ACCOUNT_MOBILE:
                return EPassportTheme.LoginType.ACCOUNT_MOBILE;
            case MODE_VIEW_LOGIN_TYPE_MOBILE_ACCOUNT:
                return EPassportTheme.LoginType.MOBILE_ACCOUNT;
            default:
                return EPassportTheme.LoginType.ACCOUNT_MOBILE;
        }

    }

    /**
     * Only the ACCOUNT case clears the field first; the other cases OR into whatever login bits
     * are already set, e.g. existing 0x10 plus ACCOUNT_MOBILE gives 0x30, which decodes as
     * MOBILE_ACCOUNT. produceLoginMode calls this on a mask whose field is still clear.
     */
    public static int addLoginType(int measureMode) {
        switch (BizThemeManager.THEME.getLoginType()) {
            case ACCOUNT:
                return (measureMode & (~MODE_VIEW_LOGIN_TYPE)) | MODE_VIEW_LOGIN_TYPE_ACCOUNT;
            case MOBILE:
                return measureMode | MODE_VIEW_LOGIN_TYPE_MOBILE;
            case ACCOUNT_MOBILE:
                return measureMode | MODE_VIEW_LOGIN_TYPE_ACCOUNT_MOBILE;
            case MOBILE_ACCOUNT:
                return measureMode | MODE_VIEW_LOGIN_TYPE_MOBILE_ACCOUNT;
            default:
                return measureMode | MODE_VIEW_LOGIN_TYPE_ACCOUNT_MOBILE;
        }
    }

    public static int getPartTypeIndex(int measureMode) {
        // Keeps bits 21–23 and shifts them down, so the result is 0 to 7; e.g. 0x400000 & 0xE00000
        // = 0x400000, and shifted right by 21 that is 2.
        return (measureMode & VALUE_PART_TYPE_INDEX) >> 21;
    }

    /**
     * Example: with tenant and region enabled and a MOBILE theme, the result is 0x1 | 0x4 | 0x10 |
     * 0x400 = 0x415.
     */
    public static int produceLoginMode() {
        int measureMode = 0;
        //展示租户码
        if (BizThemeManager.THEME.isTenantEnabled()) {
            measureMode |= MODE_VIEW_TENANT;
        }
        //展示区号
        if (BizThemeManager.THEME.isInterCodeEnabled()) {
            measureMode |= MODE_VIEW_REGION;
        }
        //显示"记住密码"
        if (BizThemeManager.THEME.showKeepPassword()) {
            measureMode |= MODE_VIEW_REMEMBER_PASSWORD;
        }
        //展示外卖注册文案
        if (BizThemeManager.THEME.isShowWaimaiSignUp()) {
            measureMode |= MODE_VIEW_WAIMAI_SIGN_UP;
        }
        //展示账号密码登陆、短信登陆或二类登陆
        measureMode = addLoginType(measureMode);
        // Marks the mode as non-local, so BusinessErrorHandler.isNeedTenant reads the part type
        // from AccountGlobal instead of assuming 0.
        measureMode |= ParamMeasureSpec.MODE_GLOBAL_PART_TYPE;
        return measureMode;
    }

    /**
     * With region disabled the result is 0x20 | 0x2000 | 0x800 = 0x2820. The non-local bit is not
     * set, so isLocalPartType returns true, and getLoginType gives ACCOUNT_MOBILE.
     */
    public static int produceWaimaiVerficationMode() {
        int customMeasureMode = 0;
        //展示区号
        if (BizThemeManager.THEME.isInterCodeEnabled()) {
            customMeasureMode |= ParamMeasureSpec.MODE_VIEW_REGION;
        }
        //传递该值，交予到DynamicSource处理逻辑的switch判断
        customMeasureMode |= ParamMeasureSpec.MODE_VIEW_LOGIN_TYPE_ACCOUNT_MOBILE;
        //是否需要外卖登陆 是否更新请求参数，动态调整
        customMeasureMode |= ParamMeasureSpec.MODE_VALUE_WAIMAI_LOGIN
                | ParamMeasureSpec.MODE_VALUE_DYNAMIC_SOURCE;

        return customMeasureMode;
    }
}
