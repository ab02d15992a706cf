package com.meituan.android.pay.model.bean;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;
import java.util.List;

/**
 * One field of a bank card's form (its number, holder, phone, ...): its kind (typed in, chosen
 * from options, a texted or spoken code), its key in the request, what it shows, its prefilled
 * value and whether it may be edited.
 */
@JsonBean
public class BankFactor implements Serializable {

    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_OPTIONS = 2;
    public static final int TYPE_SMS = 3;
    public static final int TYPE_VOICE = 4;

    public static final String KEY_BANKCARD_NO = "bankcardNo";
    public static final String KEY_BANKCARD_EXPIRE = "bankcardExpire";
    public static final String KEY_BANKCARD_CVV2 = "bankcardCvv2";
    public static final String KEY_USER_PHONE = "userPhone";
    public static final String KEY_IDENTITY_NO = "identityNo";

    private int factorType;
    private boolean isSent;
    private String optionKey;
    private String factorKey;
    private List<Option> options;
    private String defaultValue;
    private Display display;
    private boolean readOnly;
    private boolean disableSplit;
    private String smscodeUrl;

    public boolean isNormalType() {
        return factorType == TYPE_NORMAL;
    }

    public boolean isOptionsType() {
        return factorType == TYPE_OPTIONS;
    }

    /** A texted code's field; a spoken code is one too, read out instead of texted. */
    public boolean isSMSType() {
        return factorType == TYPE_SMS || factorType == TYPE_VOICE;
    }

    public boolean isVoiceType() {
        return factorType == TYPE_VOICE;
    }

    public boolean isBankCardNum() {
        return KEY_BANKCARD_NO.equals(factorKey);
    }

    public boolean isBankCardExpire() {
        return KEY_BANKCARD_EXPIRE.equals(factorKey);
    }

    public boolean isBankcardCVV2() {
        return KEY_BANKCARD_CVV2.equals(factorKey);
    }

    public boolean isUserPhone() {
        return KEY_USER_PHONE.equals(factorKey);
    }

    public boolean isIdentityNum() {
        return KEY_IDENTITY_NO.equals(factorKey);
    }

    public boolean isSent() {
        return isSent;
    }

    public String getOptionKey() {
        return optionKey;
    }

    public String getFactorKey() {
        return factorKey;
    }

    public List<Option> getOptions() {
        return options;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public Display getDisplay() {
        return display;
    }

    public void setDisplay(Display display) {
        this.display = display;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isDisableSplit() {
        return disableSplit;
    }

    public String getSmscodeUrl() {
        return smscodeUrl;
    }
}
