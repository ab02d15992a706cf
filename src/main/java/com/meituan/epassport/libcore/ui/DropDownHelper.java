/*
 * Builds a styled drop-down view and routes its events through two small listener classes. Clicks
 * go to handleDropDownClick, and item picks go to notifySelection, which forwards them to the
 * caller's OnSelectListener. createDropDown is the entry point that wires both listeners.
 * toDropDownItems turns plain strings into DropDownTextItem lists of the raw kind that
 * createDropDown's data parameter accepts.
 */
package com.meituan.epassport.libcore.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.meituan.epassport.libcore.utils.DimenUtils;
import com.meituan.epassport.widgets.dropdown.DropDownTextItem;
import com.meituan.epassport.widgets.dropdown.EPassportDropDown;

import java.util.ArrayList;
import java.util.List;

public class DropDownHelper {

    static {
        com.meituan.android.paladin.b.a("a5d5067fde540385eb11348723c73ef7");
    }

    public static EPassportDropDown createDropDown(Context context, List data, String defaultText, OnSelectListener listener) {
        EPassportDropDown dropDown = new EPassportDropDown<>(context);
        dropDown.setData(data);
        // Default text is applied only when non-empty; an empty or null value sets no text here.
        if (!TextUtils.isEmpty(defaultText)) {
            dropDown.setText(defaultText);
        }
        dropDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int iconSize = DimenUtils.dpToPx(context, 12.0F);
        dropDown.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Drawable endArrowDrawable = ContextCompat.getDrawable(context, com.meituan.android.paladin.b.a(R.drawable.epassport_dropdown_arrow));
        // setCompoundDrawables uses the drawable's existing bounds, so they are set first to a
        // 12dp square. When the drawable lookup gives null, the drop-down is left without an end
        // arrow.
        if (endArrowDrawable != null) {
            endArrowDrawable.setBounds(0, 0, iconSize, iconSize);
            dropDown.setCompoundDrawables(null, null, endArrowDrawable, null);
        }
        int padding = DimenUtils.dpToPx(context, 5.0F);
        dropDown.setPadding(padding, padding, padding, padding);
        dropDown.setOnClickListener(DropDownClickListener.create(dropDown));
        dropDown.setOnItemClickListener(DropDownSelectListener.create(listener));
        return dropDown;
    }

    /**
     * A click while the view is selected only clears that state. The popup opens only when the
     * view is not selected.
     */
    static void handleDropDownClick(EPassportDropDown dropDown, View dropDownView) {
        if (dropDownView.isSelected()) {
            dropDownView.setSelected(false);
        } else {
            dropDown.showPopupAtSelf();
        }
    }

    /**
     * The item is passed through unchanged; a null listener throws NullPointerException here when
     * an item is clicked.
     */
    static void notifySelection(OnSelectListener listener, Object selectedItem) {
        listener.onSelect(selectedItem);
    }

    public static List toDropDownItems(List<String> keys) {
        // Null or empty input yields null rather than an empty list, so callers must check for it.
        // Otherwise each string is wrapped in one DropDownTextItem, keeping the order.
        if (keys == null || keys.size() == 0) {
            return null;
        }
        List dropDownItems = new ArrayList();
        for (String key : keys) {
            dropDownItems.add(new DropDownTextItem(key));
        }
        return dropDownItems;
    }

    public interface OnSelectListener {
        void onSelect(Object object);
    }
}
