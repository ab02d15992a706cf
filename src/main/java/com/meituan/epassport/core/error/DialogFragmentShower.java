/*
 * Shows a new instance of a given SimpleDialogFragment subclass, tagged with its simple class
 * name, after removing any fragment already found under that tag.
 */
package com.meituan.epassport.core.error;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.core.basis.SimpleDialogFragment;

public class DialogFragmentShower {
    static {
        com.meituan.android.paladin.b.a("f4f3ce9162633f4fa9c3ef9dceb440b6");
    }

    /**
     * Returns false when the manager is destroyed or show throws, and true once show returns.
     * Failures before show become an EpassportException, such as newInstance needing a public
     * no-argument constructor or the tag lookup finding another type.
     */
    public static <U> boolean showDialogFragment(
            FragmentManager fragmentManager,
            Class<? extends SimpleDialogFragment> clazz,
            @NonNull SimpleDialogFragment.DialogListener<U> listener,
            Bundle arguments
    ) throws EpassportException {
        if (fragmentManager.isDestroyed()) {
            return false;
        }

        try {

            // Flushes pending commits first so findFragmentByTag also sees a fragment whose add is
            // still queued.
            fragmentManager.executePendingTransactions();

            SimpleDialogFragment fragment = (SimpleDialogFragment) fragmentManager.findFragmentByTag(clazz.getSimpleName());
            if (fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
            fragment = clazz.newInstance();
            fragment.setArguments(arguments);
            fragment.setDialogListener(listener);
            try {
                fragment.show(fragmentManager, clazz.getSimpleName());
                return true;
            } catch (Exception e) {
                return false;
            }
        } catch (Throwable e) {
            throw new EpassportException("cannot show SMS verification fragment");
        }
    }
}
