/*
 * Attribute provider that adds no rows for any node.
 */
package com.meituan.android.uitool.biz.attr.dialog.provider.impl;

import com.meituan.android.uitool.biz.attr.dialog.mode.PxeBaseAttr;
import com.meituan.android.uitool.biz.attr.dialog.provider.AttrProvider;
import com.meituan.android.uitool.helper.mode.ViewNode;

import java.util.ArrayList;
import java.util.List;

/**
 * 空的AttrProvider提供者
 */
public class EmptyAttrProvider implements AttrProvider {

    static {
        com.meituan.android.paladin.b.a("4d1dd95cb638bba8ba37f754777da7c1");
    }

    @Override
    public List<PxeBaseAttr> getAttrs(ViewNode target) {
        // Returns a new list on each call, so a caller that adds to the result cannot affect other
        // calls.
        return new ArrayList<>();
    }
}
