/*
 * Carries one verification factor from the server reply: a type code, a key, a default value,
 * selectable options with their own key, display settings and several boolean flags. Instances sit
 * in the nested factor lists of CardStartBind. Each @MapProperty gives the property name the field
 * maps to, and for options and display the class as well, for when that bean is converted to a
 * BankInfo.
 */
package com.meituan.android.wallet.bankcard.append;

import com.meituan.android.paycommon.lib.utils.JsonBean;
import com.meituan.android.wallet.utils.MapProperty;

import java.io.Serializable;
import java.util.List;

@JsonBean
public class Factor implements Serializable {
    @MapProperty(mapProperty = "factorType")
    private int factorType;
    @MapProperty(mapProperty = "isSent")
    private boolean isSent;
    @MapProperty(mapProperty = "optionKey")
    private String optionKey;
    @MapProperty(mapProperty = "factorKey")
    private String factorKey;
    @MapProperty(mapClass = "com.meituan.android.pay.model.bean.Option",mapProperty = "options")
    private List<Option> options;
    /**
     * The value is mapped from defaultValue, not from a factorValue property.
     */
    @MapProperty(mapProperty = "defaultValue")
    private String factorValue;
    /**
     * The field is typed FactorDisplay here but is mapped to the Display class named in the
     * annotation.
     */
    @MapProperty(mapClass = "com.meituan.android.pay.model.bean.Display", mapProperty = "display")
    private FactorDisplay factorDisplay;
    /**
     * 是否为只读
     */
    @MapProperty(mapProperty = "readOnly")
    private boolean factorReadonly;

    /**
     * 是否禁用分组
     */
    @MapProperty(mapProperty = "disableSplit")
    private boolean disableSplit;


    public boolean isSent() {
        return isSent;
    }

    public void setSent(boolean sent) {
        isSent = sent;
    }

    public String getOptionKey() {
        return optionKey;
    }

    public void setOptionKey(String optionKey) {
        this.optionKey = optionKey;
    }

    public List<Option> getOptions() {
        return options;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    public int getFactorType() {
        return factorType;
    }

    public void setFactorType(int factorType) {
        this.factorType = factorType;
    }

    public boolean isFactorReadonly() {
        return factorReadonly;
    }

    /**
     * Passing true marks the factor read-only; the flag maps to readOnly.
     */
    public void setFactorReadonly(boolean editable) {
        this.factorReadonly = editable;
    }

    public String getFactorKey() {
        return factorKey;
    }

    public void setFactorKey(String factorKey) {
        this.factorKey = factorKey;
    }

    public String getFactorValue() {
        return factorValue;
    }

    public void setFactorValue(String factorValue) {
        this.factorValue = factorValue;
    }

    public FactorDisplay getFactorDisplay() {
        return factorDisplay;
    }

    public void setFactorDisplay(FactorDisplay factorDisplay) {
        this.factorDisplay = factorDisplay;
    }

    public boolean isDisableSplit() {
        return disableSplit;
    }

    public void setDisableSplit(boolean disableSplit) {
        this.disableSplit = disableSplit;
    }
}
