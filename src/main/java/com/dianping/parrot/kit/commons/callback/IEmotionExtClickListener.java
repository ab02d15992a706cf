package com.dianping.parrot.kit.commons.callback;

import android.view.View;

/**
 * Clicks on the emotion panel's "add" button and its setting tab.
 */
public interface IEmotionExtClickListener {

    void onEmotionAddClick(View view);

    void onEmotionSettingClick(View view);
}
