/*
 * Supplies the fragment shown inside the dialog container, given the intent and the parsed space
 * margins.
 */
package com.dianping.picassomodule.fragments.dialog;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;

public interface DialogFragmentCreator {
    Fragment createFragment(Intent intent, Rect spaces);
}
