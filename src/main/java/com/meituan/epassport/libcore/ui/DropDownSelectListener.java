/*
 * Adapts the drop-down's item-click callback to DropDownHelper.OnSelectListener: each chosen item
 * goes unchanged through DropDownHelper.notifySelection to the listener captured at creation.
 */
package com.meituan.epassport.libcore.ui;

import com.meituan.epassport.widgets.dropdown.EPassportDropDown;

final class DropDownSelectListener implements EPassportDropDown.OnItemClickListener2 {

    private final DropDownHelper.OnSelectListener listener;

    private DropDownSelectListener(DropDownHelper.OnSelectListener listener) {
        this.listener = listener;
    }

    public static EPassportDropDown.OnItemClickListener2 create(DropDownHelper.OnSelectListener listener) {
        return new DropDownSelectListener(listener);
    }

    @Override
    public void onItemClick(Object selectedItem) {
        DropDownHelper.notifySelection(listener, selectedItem);
    }
}
