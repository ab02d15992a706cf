/*
 * Forwards dialog clicks to a wrapped listener until the dialog's window detaches; after that,
 * clicks are ignored. Dropping the delegate on detach lets the wrapped listener, and whatever it
 * references, be released even while the dialog object is still held.
 */
package com.meituan.android.yoda.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ViewTreeObserver;

final class DetachSafeClickListener implements DialogInterface.OnClickListener {
    static {
        com.meituan.android.paladin.b.a("f66457b7d129736a1c5013b20f8f5d20");
    }

    private DialogInterface.OnClickListener delegate;

    public static DetachSafeClickListener wrap(DialogInterface.OnClickListener listener) {
        return new DetachSafeClickListener(listener);

    }

    private DetachSafeClickListener(DialogInterface.OnClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The delegate is null after detach, or when null was wrapped, and the click is then a
        // no-op.
        if (delegate != null) {
            delegate.onClick(dialog, which);
        }
    }

    public void clearDelegateOnDetach(Dialog dialog) {
        // OnWindowAttachListener exists only from API 18. On older versions no listener is added
        // and the delegate is kept for the dialog's lifetime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            dialog.getWindow().getDecorView().getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver
                    .OnWindowAttachListener() {

                @Override
                public void onWindowAttached() {
                    // ignore
                }

                @Override
                public void onWindowDetached() {
                    delegate = null;
                }
            });
        }
    }
}
