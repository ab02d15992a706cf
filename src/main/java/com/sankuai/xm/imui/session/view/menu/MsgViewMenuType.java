/*
 * Holds MenuType, an empty annotation with source retention, so it is dropped at compile time and
 * never seen at runtime.
 */
package com.sankuai.xm.imui.session.view.menu;

import com.meituan.android.paladin.b;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 消息长按对话框菜单类型
 */
public class MsgViewMenuType {

    static {
        b.a("d8b73aae962d88c1cd32ddb0f744917b");
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface MenuType {

    }
}
