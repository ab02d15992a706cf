/*
 * Click listener bound to one drop-down: each click passes that drop-down and the clicked view to
 * DropDownHelper.handleDropDownClick, which either clears the view's selected state or opens the
 * popup.
 */
package com.meituan.epassport.libcore.ui;

import android.view.View;

import com.meituan.epassport.widgets.dropdown.EPassportDropDown;

final class DropDownClickListener implements View.OnClickListener {

    private final EPassportDropDown dropDown;

    private DropDownClickListener(EPassportDropDown dropDown) {
        this.dropDown = dropDown;
    }

    public static View.OnClickListener create(EPassportDropDown dropDown) {
        return new DropDownClickListener(dropDown);
    }

    @Override
    public void onClick(View view) {
        DropDownHelper.handleDropDownClick(dropDown, view);
    }
}
