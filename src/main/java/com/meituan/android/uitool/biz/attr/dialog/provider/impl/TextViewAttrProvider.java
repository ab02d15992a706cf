/*
 * Describes a TextView node with three rows: its class name, its text size in sp and its current
 * text color. For any other view it returns an empty list.
 */
package com.meituan.android.uitool.biz.attr.dialog.provider.impl;

import android.view.View;
import android.widget.TextView;

import com.meituan.android.uitool.biz.attr.dialog.mode.PxeBaseAttr;
import com.meituan.android.uitool.biz.attr.dialog.mode.PxeTextAttr;
import com.meituan.android.uitool.biz.attr.dialog.provider.AttrProvider;
import com.meituan.android.uitool.helper.mode.ViewNode;
import com.meituan.android.uitool.utils.DisplayUtils;
import com.meituan.android.uitool.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * TextView属性提供者
 */
public class TextViewAttrProvider implements AttrProvider {

    static {
        com.meituan.android.paladin.b.a("922c47c344d86150881fd226c891f9c3");
    }

    @Override
    public List<PxeBaseAttr> getAttrs(ViewNode target) {
        List<PxeBaseAttr> attrs = new ArrayList<>();
        // target must be non-null; the adapter only calls providers after its own null check.
        View view = target.getView();
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            attrs.add(new PxeTextAttr(tv.getClass().getSimpleName(), target));
            // getTextSize returns pixels; roundSp converts the value to sp before it becomes a
            // string.
            String textSize = DisplayUtils.roundSp(tv.getTextSize()) + "";
            attrs.add(new PxeTextAttr("字号(sp)", textSize, target));
            attrs.add(new PxeTextAttr("字体颜色", ResourceUtils.formatColor(tv.getCurrentTextColor()), target));
        }
        return attrs;
    }
}
