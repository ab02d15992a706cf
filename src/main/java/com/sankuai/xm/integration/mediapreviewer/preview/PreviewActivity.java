/*
 * Shows a full-screen pager of the images in a message list cached under the id passed in the
 * intent, opening on the message whose uuid matches the other intent extra. onCreate reads both
 * extras and finishes at once when CollectionUtils2.isEmpty reports the cached list empty;
 * otherwise it gives the list to PreviewImgAdapter and jumps to the start page without animation.
 * A "current / total" indicator appears while the pager scrolls. A delayed runnable on mHandler
 * hides it again; hidePhotoIndicator reschedules that runnable so only the latest hide request
 * counts, and onDestroy drops every pending post.
 */
package com.sankuai.xm.integration.mediapreviewer.preview;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.im.message.bean.Message;
import com.sankuai.xm.imui.base.BaseActivity;
import com.sankuai.xm.imui.common.util.MessageListCache;
import com.sankuai.xm.imui.theme.PageTheme;
import com.sankuai.xm.imui.theme.ThemeManager;
import com.sankuai.xm.integration.mediapreviewer.preview.adapter.PreviewImgAdapter;

import java.util.List;

/**
 * 图片预览Activity
 *
 */

public class PreviewActivity extends BaseActivity {
    /**
     * Intent extra key holding the uuid of the message to open first.
     */
    public static final String STRING_CURRENT_UUID = "UUID";
    /** 作为消息列表缓存的key */
    public static final String CHAT_ACTIVITY_ID = "CHAT_ACTIVITY_ID";

    private TextView mImgPreIndicator;

    private Handler mHandler = new Handler();

    /**
     * Posted with a delay by hidePhotoIndicator and removed in onDestroy, so it does not run after
     * the activity is destroyed.
     */
    private Runnable hideImgNumRunnable = new Runnable() {
        @Override
        public void run() {
            mImgPreIndicator.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Drag offset below which the indicator text is rewritten; at or above it the last text stays.
     */
    private static final float SWITCH_BOUNDS = 0.5f;

    /**
     * Delay in milliseconds before the indicator hides.
     */
    private static final int PHOTO_INDICATOR_INVISIBLE = 1500;

    static {
        PaladinResources.trace("f1d3713083f297cfe0043aca021ec1e8");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PaladinResources.resolve(R.layout.xm_sdk_activity_preview_img));

        String uuid = getIntent().getStringExtra(STRING_CURRENT_UUID);
        String id = getIntent().getStringExtra(CHAT_ACTIVITY_ID);
        final List<Message> messages = MessageListCache.getInstance().getMessages(id);
        if (CollectionUtils2.isEmpty(messages)) {
            finish();
            return;
        }
        final ViewPager viewPager = (ViewPager) findViewById(R.id.img_pre_pager);
        mImgPreIndicator = (TextView) findViewById(R.id.img_pre_indicator);
        final PreviewImgAdapter adapter = new PreviewImgAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        adapter.setMessages(messages);

        int currentItem = 0;
        int count = messages.size();
        // The loop does not break, so if several messages share the uuid the last one wins; with
        // no match the pager opens on page 0.
        for (int i = 0; i < count; i++) {
            if (TextUtils.equals(uuid, messages.get(i).getMsgUuid())) {
                currentItem = i;
            }
        }
        viewPager.setCurrentItem(currentItem, false);
        // Schedules the first hide, so the indicator disappears 1.5 s after opening unless a
        // scroll shows it again.
        hidePhotoIndicator();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mImgPreIndicator.setVisibility(View.VISIBLE);
                // Example: position 2 with offset 0.3 shows page 3 of count; the same drag at
                // offset 0.7 leaves that text unchanged.
                if (positionOffset < SWITCH_BOUNDS) {
                    mImgPreIndicator.setText(String.format(getString(R.string.xm_sdk_preview_indicator_str),
                            position + 1, count));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The hide is scheduled when the pager settles after a drag; further scrolling
                // makes the indicator visible again in onPageScrolled.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    hidePhotoIndicator();
                }
            }
        });
        initTheme();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, including the hide runnable.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void hidePhotoIndicator() {
        mHandler.removeCallbacks(hideImgNumRunnable);
        mHandler.postDelayed(hideImgNumRunnable, PHOTO_INDICATOR_INVISIBLE);
    }

    @Override
    public void onThemeChanged(PageTheme theme) {
        // Both backgrounds go onto the same content view; the content-area call runs second.
        ThemeManager.applyBackground(theme.getPageBackgroundRes(), theme.getPageBackgroundColor(), getActivityContentView());
        ThemeManager.applyBackground(theme.getContentAreaBackgroundRes(), theme.getContentAreaBackgroundColor(), getActivityContentView());
    }
}
