/*
 * Contract for switching the send bar between input and menu panels and for managing its single
 * extra fragment.
 */
package com.sankuai.xm.ui.sendpanel;

import android.support.v4.app.Fragment;

public interface SendPanelSwitch {
    void switch2Input(boolean animated);

    void switch2Menu(boolean animated);

    void openExtra(Fragment fragment);

    Fragment getExtra();

    boolean isExtraVisible();

    void closeExtra();

    void switchInputMode(InputPanelFragment.InputMode inputMode);
}
