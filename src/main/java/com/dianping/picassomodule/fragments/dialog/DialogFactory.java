/*
 * Chooses the dialog style from the intent's int extra "type": 1 gives CenterDialog, 2 gives
 * CustomDialog, and anything else, including a missing extra, gives BlankDialog.
 */
package com.dianping.picassomodule.fragments.dialog;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

public final class DialogFactory {

    static {
        com.meituan.android.paladin.b.a("2ba2fa522ee790c6a09876fb8a714913");
    }

    private DialogFactory() {
        // Throwing here blocks instances even when the constructor is reached by reflection.
        throw new AssertionError();
    }

    public static DialogBehavior create(@NonNull FragmentActivity activity, @NonNull DialogFragmentCreator fragmentCreator) {
        // Unlike the other options, type comes only from the extras, never from the data URI.
        int type = activity.getIntent().getIntExtra("type", -1);
        switch (type) {
            case 1:
                return new CenterDialog(activity, fragmentCreator);
            case 2:
                return new CustomDialog(activity, fragmentCreator);
            default:
                return new BlankDialog(activity, fragmentCreator);
        }
    }
}
