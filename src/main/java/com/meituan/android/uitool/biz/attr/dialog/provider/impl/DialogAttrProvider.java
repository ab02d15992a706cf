/*
 * Builds, in a fixed order, the text rows the attribute dialog lists for one picked view: class
 * name, id, width and height, the four paddings, the background colour when it is a plain colour,
 * and alpha. Every row keeps the ViewNode it describes.
 */
package com.meituan.android.uitool.biz.attr.dialog.provider.impl;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.meituan.android.uitool.biz.attr.dialog.mode.PxeBaseAttr;
import com.meituan.android.uitool.biz.attr.dialog.mode.PxeTextAttr;
import com.meituan.android.uitool.biz.attr.dialog.provider.AttrProvider;
import com.meituan.android.uitool.helper.mode.ViewNode;
import com.meituan.android.uitool.utils.DisplayUtils;
import com.meituan.android.uitool.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/** Every view's own attributes: its class, id, size, padding, background colour and alpha. */
public class DialogAttrProvider implements AttrProvider {

    @Override
    public List<PxeBaseAttr> getAttrs(ViewNode target) {
        List<PxeBaseAttr> attrs = new ArrayList<>();
        View view = target.getView();
        // The class name row has a label only, with no value.
        attrs.add(new PxeTextAttr(view.getClass().getSimpleName(), target));
        attrs.add(new PxeTextAttr("id", ResourceUtils.getViewIdName(view), target));
        attrs.add(new PxeTextAttr("宽(dp)", DisplayUtils.formatDp(view.getWidth()), target));
        attrs.add(new PxeTextAttr("高(dp)", DisplayUtils.formatDp(view.getHeight()), target));
        // The paddings are joined as left,top,right,bottom in a single row.
        attrs.add(new PxeTextAttr("内边距(dp)", DisplayUtils.formatDp(view.getPaddingLeft()) + ","
                + DisplayUtils.formatDp(view.getPaddingTop()) + ","
                + DisplayUtils.formatDp(view.getPaddingRight()) + ","
                + DisplayUtils.formatDp(view.getPaddingBottom()), target));
        Drawable background = view.getBackground();
        // Only a ColorDrawable holds a single colour. Any other background, or none, adds no row,
        // so the list has six or seven rows.
        if (background instanceof ColorDrawable) {
            attrs.add(new PxeTextAttr("背景色", ResourceUtils.formatColor(((ColorDrawable) background).getColor()), target));
        }
        // Alpha is the view's float from 0 to 1, for example "1.0" for an opaque view.
        attrs.add(new PxeTextAttr("透明度", String.valueOf(view.getAlpha()), target));
        return attrs;
    }
}
