/*
 * Click callback given a type code, a fragment, a position and an Object payload.
 */
package com.sankuai.xm.ui.action.actionInterface;

import android.support.v4.app.Fragment;

public interface PluginMsgTypeClickListener {
    boolean onClick(int type, Fragment fragment, int position, Object obj);
}
