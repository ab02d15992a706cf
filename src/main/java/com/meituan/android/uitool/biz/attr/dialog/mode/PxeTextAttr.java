/*
 * A row with a text key and an optional text value. It reports view type 1, which the adapter uses
 * to choose its holder.
 */
package com.meituan.android.uitool.biz.attr.dialog.mode;

import com.meituan.android.uitool.helper.mode.ViewNode;

/**
 * 属性中单一文本与数值 Model
 */

public class PxeTextAttr extends PxeBaseAttr<String, String> {

    static {
        com.meituan.android.paladin.b.a("9a90d20912346d0c05bf24c4bb483be7");
    }

    public PxeTextAttr(String key, String value, ViewNode anchorRef, @AttrType int flags) {
        super(key, value, anchorRef, flags);
    }

    /**
     * Key-only form, used for heading rows such as a view's class name.
     */
    public PxeTextAttr(String key, ViewNode anchorRef) {
        super(key, anchorRef);
    }

    public PxeTextAttr(String key, String value, ViewNode anchorRef) {
        super(key, value, anchorRef);
    }

    @Override
    void initType() {
        setType(1);
    }
}
