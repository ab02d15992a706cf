package com.meituan.android.paybase.password.verifypassword;

import com.meituan.android.paybase.utils.JsonBean;

import java.io.Serializable;

/** The words of a password page: its title, its tip, and the line under the tip. */
@JsonBean
public class PasswordPageText implements Serializable {
    private static final long serialVersionUID = 1L;

    private String pageTitle;
    private String pageTip;
    private String subPageTip;

    public String getPageTitle() {
        return pageTitle;
    }

    public String getPageTip() {
        return pageTip;
    }

    public String getSubPageTip() {
        return subPageTip;
    }
}
