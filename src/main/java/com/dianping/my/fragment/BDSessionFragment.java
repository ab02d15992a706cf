/*
 * Customizes the chat session screen. The send panel is built by the default adapter, and its
 * extra-plugin view is then given an option list from a resource array. The title bar adapter is
 * created with a string read under the "title" key.
 */
package com.dianping.my.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.sankuai.xm.imui.common.panel.adapter.DefaultSendPanelAdapter;
import com.sankuai.xm.imui.common.panel.adapter.ISendPanelAdapter;
import com.sankuai.xm.imui.common.panel.plugin.ExtraPlugin;
import com.sankuai.xm.imui.common.view.titlebar.DefaultTitleBarAdapter;
import com.sankuai.xm.imui.common.view.titlebar.TitleBarAdapter;
import com.sankuai.xm.imui.session.SessionFragment;

public class BDSessionFragment extends SessionFragment {
  static {
    b.a("edbdc3a5b0cd8055a5265c825e97234e");
  }

  @Override
  public ISendPanelAdapter getSendPanelAdapter() {
    return new DefaultSendPanelAdapter() {
      @Override
      public View createView(Context context, ViewGroup container) {
        View sendPanel = super.createView(context, container);

        // The cast expects the default panel layout to contain a view with id extra_plugin of type
        // ExtraPlugin. Without one, findViewById returns null and the next line throws.
        ExtraPlugin extraPlugin = (ExtraPlugin) sendPanel.findViewById(R.id.extra_plugin);
        extraPlugin.setOptionConfigResource(R.array.mer_xm_sdk_extra_plugins);

        return sendPanel;
      }
    };
  }

  @Override
  public TitleBarAdapter getTitleBarAdapter() {
    DefaultTitleBarAdapter adapter = new DefaultTitleBarAdapter();
    adapter.a((CharSequence) com.sankuai.xm.imui.session.b.a(getContext()).b().h().getString("title"));
    return adapter;
  }

}
