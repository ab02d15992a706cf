/*
 * Serializable bean describing one agreement entry: a display name, a link, whether the entry may
 * be ticked and whether it is ticked now. Each @MapProperty annotation ties a field to the key
 * named in it, so the key and the field name can differ.
 */
package com.meituan.android.wallet.bankcard.append;

import com.meituan.android.paycommon.lib.utils.JsonBean;
import com.meituan.android.wallet.utils.MapProperty;

import java.io.Serializable;

@JsonBean
public class Agreement implements Serializable {
    /**
     * The mapped key here is "name" while the field is agreementName, so the annotation carries
     * the key name, not the field name.
     */
    @MapProperty(mapProperty = "name")
    private String agreementName;
    @MapProperty(mapProperty = "url")
    private String agreementUrl;
    @MapProperty(mapProperty = "canCheck")
    private boolean canCheck;
    @MapProperty(mapProperty = "isChecked")
    private boolean isChecked;

    public String getAgreementName() {
        return agreementName;
    }

    public void setAgreementName(String agreementName) {
        this.agreementName = agreementName;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public void setAgreementUrl(String agreementUrl) {
        this.agreementUrl = agreementUrl;
    }

    public boolean canCheck() {
        return canCheck;
    }

    public void setCanCheck(boolean canCheck) {
        this.canCheck = canCheck;
    }


    public boolean isChecked() {
        return isChecked;
    }

    /**
     * The setter is named setIsChecked, matching the field, while the getter is isChecked().
     */
    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }


}
