/*
 * Builder.show goes through the overridden create, which passes the freshly built dialog and the
 * builder's context to DialogUtils.showWithLifecycle and returns its result. That dialog is then
 * shown through DialogUtils.showIfAlive rather than by calling show() directly.
 */
package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.sankuai.xm.base.util.DialogUtils;

/**
 * AlertDialog whose creation, showing and dismissing go through DialogUtils.
 */
public class SafeDialog extends AlertDialog {
    static {
        b.a("974aff2cbc124e575dfa8ef8e71fd8cb");
    }

    @Override
    public void dismiss() {
        // super.dismiss is not called here, so whether the dialog closes is left to
        // DialogUtils.dismissIfAlive.
        DialogUtils.dismissIfAlive(this);
    }

    protected SafeDialog() {
        super(null);
    }

    public static class Builder extends AlertDialog.Builder {
        /**
         * Kept so that create can hand it to showWithLifecycle.
         */
        private Context context;

        public Builder(@NonNull Context context) {
            // Without a theme argument, the AppCompat light alert theme is used.
            super(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
            this.context = context;
        }

        public Builder(@NonNull Context context, int themeResId) {
            super(context, themeResId);
            this.context = context;
        }

        @Override
        public AlertDialog create() {
            return DialogUtils.showWithLifecycle(super.create(), context);
        }

        @Override
        public AlertDialog show() {
            AlertDialog alertDialog = create();
            DialogUtils.showIfAlive(alertDialog);
            return alertDialog;
        }
    }
}
