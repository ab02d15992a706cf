/*
 * Replaces any dialog fragment of the given class and shows a fresh instance of it, tagged with
 * the class's simple name.
 */
package com.meituan.epassport.core.error;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import com.meituan.android.paladin.b;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.core.basis.SimpleDialogFragment;

public class DialogFragmentProvider {

    static {
        b.a("f4f3ce9162633f4fa9c3ef9dceb440b6");
    }

    /**
     * Returns false if the manager is destroyed or show throws. Any other failure, such as
     * newInstance failing, is rethrown as EpassportException.
     */
    public static <U> boolean of(FragmentManager manager, Class<? extends SimpleDialogFragment> clazz,
                                  @NonNull SimpleDialogFragment.DialogListener<U> listener,
                                  Bundle mArguments) throws EpassportException {
        if (manager.isDestroyed()) {
            return false;
        }
        try {
            // Flushes pending transactions so that a same-tag fragment that was just added is
            // found by findFragmentByTag.
            manager.executePendingTransactions();
            SimpleDialogFragment fragment = (SimpleDialogFragment) manager.findFragmentByTag(clazz.getSimpleName());
            if (fragment != null) {
                // Removes the previous instance, so at most one fragment of this class exists
                // under this tag.
                manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
            // Needs an accessible no-arg constructor; a failure here goes to the outer catch.
            SimpleDialogFragment dialog = clazz.newInstance();
            dialog.setArguments(mArguments);
            dialog.setDialogListener(listener);
            try {
                dialog.show(manager, clazz.getSimpleName());
                return true;
            } catch (Exception ignored) {

            }
            // Reached only when show threw, for example after the state was saved.
            return false;
        } catch (Throwable throwable) {
            throw new EpassportException("cannot show SMS verification fragment");
        }
    }
}
