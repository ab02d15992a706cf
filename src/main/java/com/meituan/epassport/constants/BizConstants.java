/*
 * Holds login-mode and remember-password flags and the phone international code tables, built from
 * string resources when the class first loads. It also has helpers that turn a labeled code string
 * into a number and pick the default code from the account parameters. getDefaultInterCode chains
 * them: getLocalDefaultCode picks a label, toNumberStr cuts it and toNumberInt parses it.
 */
package com.meituan.epassport.constants;

import android.text.TextUtils;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BizConstants {
    public static final int IS_REMEMBER_PASSWORD = 1;
    public static final int IS_NOT_REMEMBER_PASSWORD = 0;
    public static final int LOGIN_APP_TYPE = 1;
    public static final int LOGIN_SCAN_TYPE = 2;
    public static final int LOGIN_APP_AND_SCAN_TYPE = 3;

    static {
        b.a("9679a3f1dc1e89cc33a5e765da4251a7");
    }

    /**
     * Parallel to COUNTRY_CODE_ARRAY by index: getLocalDefaultCode finds a code's index there and
     * returns the label at the same index here, so both arrays must keep the same order and
     * length.
     */
    public static String[] COUNTRY_ARRAY = {
            StringUtils.getString(R.string.epassport_phone_inter_code_zh),
            StringUtils.getString(R.string.epassport_phone_inter_code_zh_sg),
            StringUtils.getString(R.string.epassport_phone_inter_code_zh_hk),
            StringUtils.getString(R.string.epassport_phone_inter_code_zh_mo)
    };
    public static String[] COUNTRY_CODE_ARRAY = {
            StringUtils.getString(R.string.epassport_phone_inter_code_zh_code),
            StringUtils.getString(R.string.epassport_phone_inter_code_zh_sg_code),
            StringUtils.getString(R.string.epassport_phone_inter_code_zh_hk_code),
            StringUtils.getString(R.string.epassport_phone_inter_code_zh_mo_code)
    };

    /**
     * Filled by the static block below with four entries in the same order as the arrays, each
     * pairing a label, a code string and a numeric code.
     */
    public static List<PopupListAdapter.Item2<Integer>> COUNTRY_INTER_CODE_LIST = new ArrayList<>();
    public static String INTER_CODE = "inter_code";
    public static String PHONE_NUM = "phone_num";

    static {
        COUNTRY_INTER_CODE_LIST.add(new PopupListAdapter.Item2<>(
                StringUtils.getString(R.string.epassport_phone_inter_code_zh),
                StringUtils.getString(R.string.epassport_phone_inter_code_zh_code),
                86));
        COUNTRY_INTER_CODE_LIST.add(new PopupListAdapter.Item2<>(
                StringUtils.getString(R.string.epassport_phone_inter_code_zh_sg),
                StringUtils.getString(R.string.epassport_phone_inter_code_zh_sg_code),
                65));
        COUNTRY_INTER_CODE_LIST.add(new PopupListAdapter.Item2<>(
                StringUtils.getString(R.string.epassport_phone_inter_code_zh_hk),
                StringUtils.getString(R.string.epassport_phone_inter_code_zh_hk_code),
                852));
        COUNTRY_INTER_CODE_LIST.add(new PopupListAdapter.Item2<>(
                StringUtils.getString(R.string.epassport_phone_inter_code_zh_mo),
                StringUtils.getString(R.string.epassport_phone_inter_code_zh_mo_code),
                853));
    }

    /**
     * Fallback that toNumberInt returns whenever parsing fails.
     */
    private static int DEFAULT_INTER_CODE = 86;

    public static String toNumberStr(String codeStr) {
        if (TextUtils.isEmpty(codeStr)) {
            return StringUtils.getString(R.string.epassport_phone_inter_code_default);
        }
        // Returns the text before the first ASCII '('. An index of -1, 0 or 1 leaves no room for a
        // "+digit" prefix, so the default string is used instead. Example: "+852(x)" has '(' at 4
        // and gives "+852".
        int index = codeStr.indexOf("(");
        if (index <= 1) {
            return StringUtils.getString(R.string.epassport_phone_inter_code_default);
        }
        return codeStr.substring(0, index);
    }

    public static int toNumberInt(String codeStr) {
        // Stays 86 for null input or text that is not a number, because every exception in the try
        // below is swallowed.
        int code = DEFAULT_INTER_CODE;
        try {

            // A "+digits(label)" string with ASCII or full-width brackets is cut by toNumberStr
            // and then parsed, so "+65(x)" gives 65 because Integer.valueOf accepts a leading
            // plus. Any other string is parsed whole, so "853" gives 853.
            if (codeStr.matches("[+][0-9]+[(（].+[)）]")) {
                code = Integer.valueOf(toNumberStr(codeStr));
            } else {
                code = Integer.valueOf(codeStr);
            }

        } catch (Throwable e) { }
        return code;
    }

    //--------------默认的国际号码---------
    public static int getDefaultInterCode() {
        return toNumberInt((toNumberStr(getLocalDefaultCode())));
    }

    public static String getLocalDefaultCode() {
        String languageEnv;
        // Priority is the account's inter-code setting, then its language setting, then the first
        // code string.
        if (AccountGlobal.INSTANCE.getAccountParams() != null
                && !TextUtils.isEmpty(AccountGlobal.INSTANCE.getAccountParams().getInterCodeEnv())) {
            languageEnv = AccountGlobal.INSTANCE.getAccountParams().getInterCodeEnv();
        } else if (AccountGlobal.INSTANCE.getAccountParams() != null
                && !TextUtils.isEmpty(AccountGlobal.INSTANCE.getAccountParams().getLanguageEnv())) {
            languageEnv = AccountGlobal.INSTANCE.getAccountParams().getLanguageEnv();
        } else {
            languageEnv = BizConstants.COUNTRY_CODE_ARRAY[0];
        }
        int index = Arrays.asList(COUNTRY_CODE_ARRAY).indexOf(languageEnv);
        // A value not found in COUNTRY_CODE_ARRAY maps to index 0, so the first label is returned.
        index = (index == -1 ? 0 : index);
        return COUNTRY_ARRAY[index];
    }
    //--------------默认的国际号码---------

    public static String CURRENT_ACCOUNT_ALREADY_BINDED = "current_account_already_binded";
    public static String SUBACC_ID = "subAcc_Id";
}
