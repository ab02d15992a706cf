package com.dianping.bizcomponent.preview;

import com.dianping.bizcomponent.preview.ui.AbsBackHandledFragment;

/**
 * The screen of a back-handling fragment: the fragment registers itself to get the back press
 * first.
 */
public interface OnBackHandledInterface {
    void setSelectedFragment(AbsBackHandledFragment selectedFragment);
}
