/*
 * Holds the footer text and icon reference from the card-binding reply, nested in CardStartBind.
 * footUrl is filled from the footIcon property named in its annotation, not from a footUrl
 * property.
 */
package com.meituan.android.wallet.bankcard.append;

import com.meituan.android.paycommon.lib.utils.JsonBean;
import com.meituan.android.wallet.utils.MapProperty;

import java.io.Serializable;

/**
 * 底部信息
 */
@JsonBean
public class FootInfo implements Serializable {
    @MapProperty(mapProperty = "footText")
    private String footText;

    @MapProperty(mapProperty = "footIcon")
    private String footUrl;

    public String getFootText() {
        return footText;
    }

    public void setFootText(String footText) {
        this.footText = footText;
    }

    public String getFootUrl() {
        return footUrl;
    }

    public void setFootUrl(String footUrl) {
        this.footUrl = footUrl;
    }
}
