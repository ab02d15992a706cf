/*
 * Carries footer content parsed by Gson, an image address and a text. The footIcon field is read
 * from the JSON key foot_url, not foot_icon.
 */
package com.meituan.android.pay.model.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

@JsonBean
public class FootInfo implements Serializable {

    @SerializedName("foot_url")
    private String footIcon;
    @SerializedName("foot_text")
    private String footText;

    public String getFootIcon() {
        return footIcon;
    }

    public void setFootIcon(String footIcon) {
        this.footIcon = footIcon;
    }

    public String getFootText() {
        return footText;
    }

    public void setFootText(String footText) {
        this.footText = footText;
    }
}
