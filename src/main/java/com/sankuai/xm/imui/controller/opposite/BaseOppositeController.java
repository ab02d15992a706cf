/*
 * Base for controllers that read and refresh the visible rows of a message ListView host while
 * listening to IM connection events. register stores the host and adds this object as an IMClient
 * listener; unregister removes the listener but keeps the host. Helpers that call getWidgetPanel()
 * without a null check therefore need register to have run first. The view helpers walk only rows
 * currently attached to the ListView, and refreshMessages hands data back to the host from a pool
 * thread. onEvent and the five connection callbacks have empty bodies for subclasses to override.
 */
package com.sankuai.xm.imui.controller.opposite;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.connection.ConnectStatus;
import com.sankuai.xm.imui.common.widget.ListViewWidgetPanel;
import com.sankuai.xm.imui.session.entity.MessageItem;
import com.sankuai.xm.imui.session.view.BaseCommonView;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for controllers that work on the message list and listen to connection events.
 */
public abstract class BaseOppositeController implements IMClient.ConnectionListener {
    private ListViewWidgetPanel.ListHost<MessageItem> widgetPanel = null;

    /**
     * 注册
     */
    public void register(final ListViewWidgetPanel.ListHost<com.sankuai.xm.imui.session.entity.MessageItem> host) {
        widgetPanel = host;
        IMClient.getInstance().addListener(this);
    }

    /**
     * 获取Host
     */
    public ListViewWidgetPanel.ListHost<MessageItem> getWidgetPanel() {
        return widgetPanel;
    }

    /**
     * 反注册
     */
    public void unregister() {
        IMClient.getInstance().removeListener(this);
    }

    public void onEvent(final ListViewWidgetPanel.DataEvent<MessageItem> listData) {
    }

    /**
     * 强制刷新消息
     */
    public void notifyAdapterChanged() {
        // Only a wrapped adapter, as ListView uses when headers or footers are added, triggers a
        // refresh, and its inner adapter must be a BaseAdapter or the cast throws. The notify is
        // posted to the host view so it runs on the UI thread.
        final ListAdapter adapter = getWidgetPanel().getHostView().getAdapter();
        if (adapter instanceof WrapperListAdapter) {
            getWidgetPanel().getHostView().post(new Runnable() {
                @Override
                public void run() {
                    ((BaseAdapter) (((WrapperListAdapter) adapter)).getWrappedAdapter()).notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Calls the predicate once per attached child that is a BaseCommonView, in child order. Its
     * return value is ignored, and a null predicate does nothing.
     */
    protected void forEachCommonView(CollectionUtils2.Predicate<BaseCommonView> consumer) {
        if (consumer == null) {
            return;
        }
        ListView listView = getWidgetPanel().getHostView();
        int count = listView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = listView.getChildAt(i);
            if (view instanceof BaseCommonView) {
                consumer.test((BaseCommonView) view);
            }
        }
    }

    /**
     * Collects the messages bound to rows currently attached to the list, in child order. Rows
     * scrolled off screen are not included, and a list with no such children gives an empty list.
     */
    protected List<MessageItem> getMessages() {
        List<MessageItem> messages = new ArrayList<>();
        ListView listView = getWidgetPanel().getHostView();
        int count = listView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = listView.getChildAt(i);
            if (view instanceof BaseCommonView) {
                messages.add(((BaseCommonView) view).getMessage());
            }
        }
        return messages;
    }

    public void refreshMessages(final List<MessageItem> messages) {
        ThreadPoolScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Checked on the pool thread because the host is unset until register runs;
                // unregister does not clear it.
                if (getWidgetPanel() == null) {
                    return;
                }
                getWidgetPanel().onRefreshRequest(
                        new ListViewWidgetPanel.RefreshRequest<MessageItem>(1).setData(messages)
                );
            }
        });
    }

    @Override
    public void onAuthError(int auth) {

    }

    @Override
    public void onLogoff(boolean kickOff) {

    }

    @Override
    public void onStatusChanged(ConnectStatus status) {

    }

    @Override
    public void onKickedOut(long appId, int device) {

    }

    @Override
    public void onConnected(long appId, String serverName, String xmId, String token) {

    }
}
