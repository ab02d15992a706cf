package com.sankuai.xm.imui.common.panel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sankuai.xm.imui.common.panel.adapter.ISendPanelAdapter;
import com.sankuai.xm.imui.common.panel.plugin.PhotoPlugin;
import com.sankuai.xm.imui.common.panel.plugin.Plugin;
import com.sankuai.xm.imui.common.panel.plugin.VideoPlugin;
import com.sankuai.xm.imui.common.panel.plugin.view.AdapterDelegate;
import com.sankuai.xm.imui.common.panel.plugin.view.OptionView;
import com.sankuai.xm.imui.common.panel.plugin.view.ViewPagerAdapter;
import com.sankuai.xm.imui.common.processors.EmojiProcessor;
import com.sankuai.xm.imui.common.processors.ProcessorFactory;

/**
 * The session screen's send panel: holds the input bar its adapter makes, under it the extra
 * options (the panel plugins: pictures, video) that the bar's 更多 shows and hides, and the emoji
 * processor that turns the emoji written in it into pictures (the message list shows the same emoji).
 */
public class SendPanel extends LinearLayout {

    private EmojiProcessor emotionProcessor;
    private OptionView optionView;

    public SendPanel(Context context, ISendPanelAdapter adapter) {
        super(context);
        setOrientation(VERTICAL);
        addView(adapter.createView(context, this));
    }

    public EmojiProcessor getEmotionProcessor() {
        if (emotionProcessor == null) {
            emotionProcessor = ProcessorFactory.getInstance().createEmojiProcessor(getContext());
        }
        return emotionProcessor;
    }

    /** Shows the extra options under the bar, or hides them when they show. */
    public void toggleOptions() {
        if (optionView != null) {
            optionView.setVisibility(optionView.getVisibility() == VISIBLE ? GONE : VISIBLE);
            return;
        }
        final Plugin[] plugins = {new PhotoPlugin(getContext()), new VideoPlugin(getContext())};
        optionView = new OptionView(getContext()) {
            @Override
            protected ViewPagerAdapter createViewPagerAdapter(int position) {
                return new ViewPagerAdapter().setDelegate(new AdapterDelegate<AdapterDelegate.ViewHolder>() {
                    @Override
                    public AdapterDelegate.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                        // the page's item type is the plugin's place
                        return new AdapterDelegate.ViewHolder(plugins[viewType]);
                    }

                    @Override
                    public void bindViewHolder(AdapterDelegate.ViewHolder holder, int position) {
                    }

                    @Override
                    public int getItemCount() {
                        return plugins.length;
                    }
                });
            }

            @Override
            protected TabBarAdapter createTabBarAdapter() {
                return null;
            }
        };
        addView(optionView);
    }
}
