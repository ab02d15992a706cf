package com.sankuai.xm.imui.common.panel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sankuai.xm.imui.common.entity.ExtraData;
import com.sankuai.xm.imui.common.panel.adapter.ISendPanelAdapter;
import com.sankuai.xm.imui.common.panel.plugin.PhotoPlugin;
import com.sankuai.xm.imui.common.panel.plugin.VideoPlugin;
import com.sankuai.xm.imui.common.panel.plugin.view.AdapterDelegate;
import com.sankuai.xm.imui.common.panel.plugin.view.OptionView;
import com.sankuai.xm.imui.common.panel.plugin.view.ViewPagerAdapter;
import com.sankuai.xm.imui.common.processors.EmojiProcessor;
import com.sankuai.xm.imui.common.processors.ProcessorFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The session screen's send panel: holds the input bar its adapter makes, under it the extra
 * options (the panel plugins: pictures, video) that the bar's 更多 shows and hides, the emoji that
 * its 表情 shows and hides, and the emoji processor that turns the emoji written in it into pictures
 * (the message list shows the same emoji).
 */
public class SendPanel extends LinearLayout {

    private EmojiProcessor emotionProcessor;
    private OptionView optionView;
    private OptionView emotionView;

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
        if (optionView == null) {
            List<View> plugins = Arrays.<View>asList(new PhotoPlugin(getContext()), new VideoPlugin(getContext()));
            addView(optionView = grid(plugins, new ViewPagerAdapter()));
        } else {
            toggle(optionView);
        }
    }

    /** Shows the emoji processor's emoji under the bar, a tap on one puts it into the input; or hides them when they show. */
    public void toggleEmotions(final EditText input) {
        if (emotionView != null) {
            toggle(emotionView);
            return;
        }
        List<View> icons = new ArrayList<>();
        for (ExtraData entity : getEmotionProcessor().getEntities()) {
            if (entity.size != 1) { // only the small emoji, the ones the processor shows as pictures
                continue;
            }
            for (final ExtraData.Extra extra : entity.extras) {
                ImageView icon = new ImageView(getContext());
                icon.setImageResource(extra.key);
                icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        input.getText().insert(input.getSelectionStart(), getEmotionProcessor().applySpans(extra.value));
                    }
                });
                icons.add(icon);
            }
        }
        addView(emotionView = grid(icons, new ViewPagerAdapter().setColumns(7).setRows(3)));
    }

    private static void toggle(View view) {
        view.setVisibility(view.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    /** An option view whose pages (laid out as the given adapter says) hold the cells; a page's item type is its cell's place. */
    private OptionView grid(final List<View> cells, final ViewPagerAdapter pages) {
        return new OptionView(getContext()) {
            @Override
            protected ViewPagerAdapter createViewPagerAdapter(int position) {
                return pages.setDelegate(new AdapterDelegate<AdapterDelegate.ViewHolder>() {
                    @Override
                    public AdapterDelegate.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                        return new AdapterDelegate.ViewHolder(cells.get(viewType));
                    }

                    @Override
                    public void bindViewHolder(AdapterDelegate.ViewHolder holder, int position) {
                    }

                    @Override
                    public int getItemCount() {
                        return cells.size();
                    }
                });
            }

            @Override
            protected TabBarAdapter createTabBarAdapter() {
                return null;
            }
        };
    }
}
