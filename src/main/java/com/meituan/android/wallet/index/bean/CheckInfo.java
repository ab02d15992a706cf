package com.meituan.android.wallet.index.bean;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** The wallet home's check link at its top: its words and the (URL-encoded) page it opens. */
@JsonBean
public class CheckInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String checkDesc;
    private String checkUrl;

    public String getCheckDesc() {
        return checkDesc;
    }

    public String getCheckUrl() {
        return checkUrl;
    }
}
