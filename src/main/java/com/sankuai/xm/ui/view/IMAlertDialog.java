/*
 * Gives dialogs built through the nested Builder the library's alert dialog theme style, which the
 * builder passes to the support AlertDialog builder.
 */
package com.sankuai.xm.ui.view;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.sankuai.xm.ui.R;

public class IMAlertDialog extends AlertDialog {
    protected IMAlertDialog() {
        super(null);
    }

    static public class Builder extends AlertDialog.Builder {

        public Builder(Context context) {
            super(context, R.style.uikit_dialog_Theme_Dialog_Alert);
        }
    }
}
