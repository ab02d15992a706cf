package com.meituan.android.wallet.index.bean;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** The wallet home's pay settings row: its title, its tip, and whether a red dot marks it. */
@JsonBean
public class SettingInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String settingTitle;
    private String settingDesc;
    private boolean isSettingRed;

    public String getSettingTitle() {
        return settingTitle;
    }

    public String getSettingDesc() {
        return settingDesc;
    }

    public boolean getIsSettingRed() {
        return isSettingRed;
    }
}
