/*
 * Wraps a host-supplied banner adapter as a panel widget. createView returns a new RelativeLayout
 * holding whatever view the adapter creates, and detach lets the adapter clean up before the base
 * widget detaches. setBannerAdapter must run before createView, or the container stays empty.
 */
package com.sankuai.xm.imui.session.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sankuai.xm.imui.common.adapter.IBannerAdapter;
import com.sankuai.xm.imui.common.widget.BaseWidget;
import com.sankuai.xm.imui.session.entity.MessageItem;

public class BannerWidget extends BaseWidget<MessageItem> {

    private IBannerAdapter bannerAdapter;

    static {
        com.meituan.android.paladin.b.a("859c29a5a6c2a48da0e6acc62288ddc6");
    }

    public void setBannerAdapter(IBannerAdapter adapter){
        this.bannerAdapter = adapter;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        Context ctx = inflater.getContext();
        RelativeLayout relativeLayout = new RelativeLayout(ctx);
        // The adapter gets the RelativeLayout as parent. When it returns null, or no adapter is
        // set, the empty layout is still returned, so this widget never yields a null view.
        if (bannerAdapter != null) {
            View view = bannerAdapter.onCreateView(inflater, relativeLayout);
            if (view != null) {
                relativeLayout.addView(view);
            }
        }
        return relativeLayout;
    }

    @Override
    public void detach() {
        if (bannerAdapter != null) {
            bannerAdapter.onDestroy();
        }
        super.detach();
    }
}
