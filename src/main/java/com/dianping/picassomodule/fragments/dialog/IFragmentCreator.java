package com.dianping.picassomodule.fragments.dialog;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;

/**
 * Builds the fragment that a dialog-style activity shows inside its background view.
 */
public interface IFragmentCreator {
    Fragment createFragment(Intent intent, Rect marginInfo);
}
