/*
 * Builds the share panel from eight fixed channels and drops any channel for which one of the
 * eleven filters returns true from accept. The rest go into a ShareDialog. A click tells the
 * listener the channel, shares through ShareState, reports the outcome and dismisses the panel; a
 * cancelled dismissal reports CANCEL, and any dismissal finishes the screen. The listener is
 * removed from the static map when the screen is created, so each registration serves one screen.
 * report clears it, so it hears a single outcome.
 */
package com.sankuai.android.share;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.bean.ShareItem;
import com.sankuai.android.share.filter.AppInstalledFilter;
import com.sankuai.android.share.filter.ShareFilter;
import com.sankuai.android.share.filter.Type1024ContentFilter;
import com.sankuai.android.share.filter.Type128AppFilter;
import com.sankuai.android.share.filter.Type128ContentFilter;
import com.sankuai.android.share.filter.Type1AppFilter;
import com.sankuai.android.share.filter.Type1ContentFilter;
import com.sankuai.android.share.filter.Type2048EmptyFilter;
import com.sankuai.android.share.filter.Type256ContentFilter;
import com.sankuai.android.share.filter.Type2ContentFilter;
import com.sankuai.android.share.filter.Type4096ExtraFilter;
import com.sankuai.android.share.filter.Type512ContentFilter;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.ShareChannelListener;
import com.sankuai.android.share.util.ShareState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's share SDK (absent here): the share panel screen
 * (imeituan://www.meituan.com/shareActivity). It lays the channels out on the tree's ShareDialog,
 * leaves out those the tree's filters refuse, shares to the picked one through ShareState, and
 * tells the listener registered under the intent's "listenercode" how it ended; the screen closes
 * with its panel. Callers register that listener through Companion.
 */
public class ShareActivity extends FragmentActivity {
    public static final Companion Companion = new Companion();

    private static final Map<String, ShareChannelListener> LISTENERS = new HashMap<>();

    private static final int[] TYPES = {128, 256, 2, 512, 1, 1024, 2048, 4096};
    private static final String[] NAMES = {"微信好友", "朋友圈", "QQ好友", "QQ空间", "新浪微博", "短信", "复制链接", "更多"};
    private static final IShareBase.ShareType[] SHARE_TYPES = {IShareBase.ShareType.WEIXIN_FRIEDN, IShareBase.ShareType.WEIXIN_CIRCLE,
            IShareBase.ShareType.QQ, IShareBase.ShareType.QZONE, IShareBase.ShareType.SINA_WEIBO, IShareBase.ShareType.SMS,
            IShareBase.ShareType.COPY, IShareBase.ShareType.MORE_SHARE};

    private HashMap<String, String> bubbleTexts;
    private ShareChannelListener listener;
    private ShareDialog dialog;

    public static final class Companion {
        private Companion() {
        }

        public void registerListener(String code, ShareChannelListener listener) {
            synchronized (LISTENERS) {
                LISTENERS.put(code, listener);
            }
        }

        public ShareChannelListener takeListener(String code) {
            synchronized (LISTENERS) {
                return LISTENERS.remove(code);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ShareBaseBean bean = (ShareBaseBean) getIntent().getSerializableExtra("extra_share_data");
        bubbleTexts = (HashMap<String, String>) getIntent().getSerializableExtra("extra_bubble_text");
        listener = Companion.takeListener(getIntent().getStringExtra("listenercode"));
        List<ShareFilter> filters = Arrays.<ShareFilter>asList(new AppInstalledFilter(this), new Type128AppFilter(this),
                new Type1AppFilter(this), new Type1ContentFilter(bean), new Type2ContentFilter(bean), new Type128ContentFilter(bean),
                new Type256ContentFilter(bean), new Type512ContentFilter(bean), new Type1024ContentFilter(bean),
                new Type2048EmptyFilter(bean), new Type4096ExtraFilter(bean));
        final List<ShareItem> items = new ArrayList<>();
        for (int i = 0; i < TYPES.length; i++) {
            ShareItem item = new ShareItem(TYPES[i], NAMES[i], android.R.drawable.ic_menu_share, String.valueOf(TYPES[i]));
            boolean refused = false;
            for (ShareFilter filter : filters) {
                refused |= filter.accept(item);
            }
            if (!refused) {
                items.add(item);
            }
        }
        ShareRecycleViewAdapter adapter = new ShareRecycleViewAdapter(this, items, bubbleTexts);
        adapter.setItemClickListener(new ShareRecycleViewAdapter.OnShareItemClickListener() {
            @Override
            public void onItemClick(final ShareItem shareItem) {
                final IShareBase.ShareType type = SHARE_TYPES[indexOf(shareItem.getType())];
                if (listener != null) {
                    listener.selectShareChannel(shareItem.getType());
                }
                ShareState.share(ShareActivity.this, type, bean, new OnShareListener() {
                    @Override
                    public void share(IShareBase.ShareType shareType, ShareStatus status) {
                        report(shareType, status);
                        dialog.dismissWithFinish();
                    }
                });
            }
        });
        dialog = new ShareDialog();
        dialog.setAdapter(adapter);
        dialog.setTitle(getIntent().getStringExtra("extra_share_title"));
        dialog.setOnDismissListener(new ShareDialog.OnShareDismissListener() {
            @Override
            public void onDismissed(DialogInterface d, boolean cancel) {
                if (cancel) {
                    report(null, OnShareListener.ShareStatus.CANCEL);
                }
                finish();
            }
        });
        dialog.show(getSupportFragmentManager(), "share_dialog");
    }

    private static int indexOf(int type) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i] == type) {
                return i;
            }
        }
        return 0;
    }

    private void report(IShareBase.ShareType type, OnShareListener.ShareStatus status) {
        if (listener != null) {
            listener.onShare(type, status);
            listener = null;
        }
    }

    /** The bubble text over a channel, from the intent's "extra_bubble_text" map. */
    public String getBubbleText(String channel) {
        return bubbleTexts == null ? null : bubbleTexts.get(channel);
    }
}
