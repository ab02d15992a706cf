/*
 * Routes a view click to PermissionTextView.onEyeClicked, letting that package-private method act
 * as the shown-icon listener without the view implementing OnClickListener.
 */
package com.meituan.epassport.widgets.edittext;

import android.view.View;

/*default*/ final class PermissionClickListener implements View.OnClickListener {

    private final PermissionTextView textView;

    private PermissionClickListener(PermissionTextView textView) {
        this.textView = textView;
    }

    public static View.OnClickListener create(PermissionTextView textView) {
        return new PermissionClickListener(textView);
    }

    @Override
    public void onClick(View v) {
        textView.onEyeClicked(v);
    }
}
