package com.meituan.epassport.libcore.modules.base;

import android.support.v4.app.DialogFragment;

/**
 * Base of the sign-in pages that show over the current screen as a dialog (choose an account,
 * voice code).
 */
public abstract class CommonDialogFragment extends DialogFragment {
}
