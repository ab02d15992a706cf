/*
 * Supplies a plugin's fragment and the tag string that identifies it.
 */
package com.sankuai.xm.ui.sendpanel.plugins;

import com.sankuai.xm.ui.BaseFragment;

public interface PluginsInteractFragmentFactory {
    public BaseFragment create();

    public String getTag();
}
