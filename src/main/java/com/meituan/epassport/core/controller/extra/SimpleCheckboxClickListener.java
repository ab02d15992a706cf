/*
 * View.OnClickListener, built only through create, that holds one SimpleCheckbox and on each click
 * passes it, together with the clicked view, to the static WaimaiPagerAdapter.toggleCheckbox.
 */
package com.meituan.epassport.core.controller.extra;

import android.view.View;

import com.meituan.epassport.core.view.basis.SimpleCheckbox;

final class SimpleCheckboxClickListener implements View.OnClickListener {

    private final SimpleCheckbox checkbox;

    private SimpleCheckboxClickListener(SimpleCheckbox checkbox) {
        this.checkbox = checkbox;
    }

    public static View.OnClickListener create(SimpleCheckbox checkbox) {
        return new SimpleCheckboxClickListener(checkbox);
    }

    @Override
    public void onClick(View button) {
        WaimaiPagerAdapter.toggleCheckbox(checkbox, button);
    }
}
