/*
 * Data holder for a share password payload: a nested content object carrying one public text
 * string.
 */
package com.sankuai.android.share.password.bean;

import com.sankuai.model.NoProguard;

@NoProguard
public class SharePasswordBean {

    public PasswordContent content;

    static {
        com.meituan.android.paladin.b.a("9bb8c15adb3252f96ef0486b7828b89b");
    }

    @NoProguard
    public class PasswordContent {
        public String text;
    }
}
