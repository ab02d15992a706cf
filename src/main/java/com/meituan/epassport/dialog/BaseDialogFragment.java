/*
 * Common DialogFragment base for the dialogs in this package that extend it; its onStart only
 * defers to the support library.
 */
package com.meituan.epassport.dialog;

import android.support.v4.app.DialogFragment;

import com.meituan.android.paladin.PaladinResources;

@Deprecated
public class BaseDialogFragment extends DialogFragment {
    static {
        PaladinResources.register("b084966db127b90efdd8d45ed30c33ed");
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
