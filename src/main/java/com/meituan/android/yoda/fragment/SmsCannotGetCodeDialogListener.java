/*
 * Dialog button or item listener that forwards the dialog and the index it reports to the SMS
 * fragment's onCannotGetCodeDialogClick.
 */
package com.meituan.android.yoda.fragment;

import android.content.DialogInterface;

final class SmsCannotGetCodeDialogListener implements DialogInterface.OnClickListener {
    private final SmsFragment fragment;

    private SmsCannotGetCodeDialogListener(SmsFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnClickListener create(SmsFragment fragment) {
        return new SmsCannotGetCodeDialogListener(fragment);
    }

    @Override
    public void onClick(DialogInterface di, int i) {
        // Here i is the value that DialogInterface supplies, which is either a button constant or
        // an item position.
        fragment.onCannotGetCodeDialogClick(di, i);
    }
}
