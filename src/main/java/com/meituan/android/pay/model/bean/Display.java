/*
 * Describes one verification factor: its name, a tip and a nested Help block. Gson fills these
 * from factor_name, factor_tip and factor_help, so the field name help differs from its JSON key.
 */
package com.meituan.android.pay.model.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

@JsonBean
public class Display implements Serializable {

    @SerializedName("factor_name")
    private String factorName;
    @SerializedName("factor_tip")
    private String factorTip;
    @SerializedName("factor_help")
    private Help help;

    public String getFactorName() {
        return factorName;
    }

    public void setFactorName(String factorName) {
        this.factorName = factorName;
    }

    public String getFactorTip() {
        return factorTip;
    }

    public void setFactorTip(String factorTip) {
        this.factorTip = factorTip;
    }

    public Help getHelp() {
        return help;
    }

    public void setHelp(Help help) {
        this.help = help;
    }
}
