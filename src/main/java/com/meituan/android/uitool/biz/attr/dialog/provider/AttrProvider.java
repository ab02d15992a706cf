package com.meituan.android.uitool.biz.attr.dialog.provider;

import com.meituan.android.uitool.biz.attr.dialog.mode.PxeBaseAttr;
import com.meituan.android.uitool.helper.mode.ViewNode;

import java.util.List;

/**
 * Gives the attribute rows the attribute dialog shows for the picked view.
 */
public interface AttrProvider {
    List<PxeBaseAttr> getAttrs(ViewNode target);
}
