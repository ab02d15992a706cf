/*
 * Assembles the overlay widgets for the conversation list and attaches them to the panel in one
 * call. bindWidgets chooses widgets from the adapter provider, the session parameters and a
 * client-wide flag, then passes the list to the base attach in the order the widgets were added.
 * pullSize is copied into the paging widgets at bind time, so setPullSize must be called before
 * bindWidgets to affect them.
 */
package com.sankuai.xm.imui.session.widget;

import android.content.Context;

import com.sankuai.xm.imui.IMUIClient;
import com.sankuai.xm.imui.common.adapter.IBannerAdapter;
import com.sankuai.xm.imui.common.widget.BaseWidget;
import com.sankuai.xm.imui.common.widget.ListViewWidgetPanel;
import com.sankuai.xm.imui.session.SessionAdapterProvider;
import com.sankuai.xm.imui.session.entity.MessageItem;
import com.sankuai.xm.imui.session.entity.SessionParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话对话框Panel
 *
 */

public class SessionWidgetPenal extends ListViewWidgetPanel<MessageItem> {

    /**
     * Defaults to 30 and is copied into the unread, scroll-top and notification widgets.
     */
    private int pullSize = 30;

    static {
        com.meituan.android.paladin.b.a("297763c1c79832e141d4a43563343712");
    }

    public SessionWidgetPenal(Context context) {
        super(context);
    }

    public void bindWidgets(ListViewWidgetPanel.Host<MessageItem> listener, SessionAdapterProvider adapterProvider) {
        // A null argument returns without attaching any widgets.
        if (listener == null || adapterProvider == null) {
            return;
        }
        List<BaseWidget<MessageItem>> widgets = new ArrayList<>();
        // The unread, scroll-top, notification and status widgets are added only when a page event
        // adapter exists and enables unread notifications. Otherwise only the banner can be added.
        boolean showNotification = adapterProvider.getPageEventAdapter() != null && adapterProvider.getPageEventAdapter().isShowUnreadMessageNotification();
        if (showNotification) {
            SessionParams format = SessionParams.fromContext(getContext());
            int funcLayerConfig;
            if (format == null) {
                // 未配置时开启全部功能位
                funcLayerConfig = 7;
            } else {
                funcLayerConfig = format.getFunctionConfig();
            }
            // Each bit of the config enables one widget. Example: config 5 (binary 101) adds
            // ScrollTopWidget (bit 1) and NotificationWidget (bit 4) but not UnreadWidget (bit 2).
            // The default 7 adds all three.
            if ((funcLayerConfig & 2) == 2) {
                widgets.add(new UnreadWidget().setPullSize(pullSize));
            }
            if ((funcLayerConfig & 1) == 1) {
                widgets.add(new ScrollTopWidget().setPullSize(pullSize));
            }
            if ((funcLayerConfig & 4) == 4) {
                widgets.add(new NotificationWidget().setPullSize(pullSize));
            }
            if (IMUIClient.isShowMsgStatus()) {
                MsgStatusWidget msgStatusWidget = new MsgStatusWidget();
                widgets.add(msgStatusWidget);
            }
        }
        // 自定义的 Banner
        IBannerAdapter bannerAdapter = adapterProvider.getBannerAdapter();
        // Only overlay banners become a widget here.
        if (bannerAdapter != null && bannerAdapter.isOverlay()) {
            BannerWidget bannerWidget = new BannerWidget();
            bannerWidget.setBannerAdapter(bannerAdapter);
            widgets.add(bannerWidget);
        }
        // Attach is called even when the list is empty.
        super.attach(listener, widgets);
    }

    public void setPullSize(int size){
        pullSize = size;
    }

    /**
     * A panel event that carries only a view type id. It is an inner class, so creating one needs
     * an enclosing panel instance.
     */
    public class PanelItem extends ListViewWidgetPanel.Event<MessageItem> {

        public PanelItem(int viewTypeId) {
            super(viewTypeId);
        }
    }
}
