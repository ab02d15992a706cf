package com.meituan.android.pay.model.bean;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** An agreement a bank card's page shows: its name, its page, and whether it is to be ticked. */
@JsonBean
public class Agreement implements Serializable {

    private String name;
    private String url;
    private boolean canCheck;
    private boolean isChecked;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean canCheck() {
        return canCheck;
    }

    public boolean isChecked() {
        return isChecked;
    }
}
