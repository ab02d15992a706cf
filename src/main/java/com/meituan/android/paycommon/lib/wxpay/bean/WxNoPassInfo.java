package com.meituan.android.paycommon.lib.wxpay.bean;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;
import java.util.List;

/** What the WeChat password-free page shows for one state (on or off): its lines and its agreement. */
@JsonBean
public class WxNoPassInfo implements Serializable {
    private List<String> description;
    private Agreement agreement;

    public List<String> getDescription() {
        return description;
    }

    public Agreement getAgreement() {
        return agreement;
    }
}
