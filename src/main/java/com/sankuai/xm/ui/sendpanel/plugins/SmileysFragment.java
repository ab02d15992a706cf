/*
 * Builds a paged smiley picker for the send panel. When the view is created, it reads the smiley
 * icon resource ids and texts from SmileyParser, splits them into pages of 20, and hands the pages
 * to a ViewPager that has a CirclePageIndicator. Each page is a GridView backed by SmileysAdapter,
 * which adds a delete cell after the page's icons. Tapping a smiley inserts its parsed text into
 * the activity's SendPanel, and tapping delete calls backspace. When SendPanel reports a positive
 * extra height, building a page also resizes and pads the pager to fit that height.
 */
package com.sankuai.xm.ui.sendpanel.plugins;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.sankuai.xm.ui.BaseFragment;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.processors.SmileyParser;
import com.sankuai.xm.ui.sendpanel.SendPanel;
import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.ui.view.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SmileysFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout_ attributes on the XML root element are not applied to
        // the returned view.
        return inflater.inflate(R.layout.xmui_chat_smiley_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SmileyParser smileyParser = SmileyParser.getInstance(getActivity());
        // Icons are drawable resource ids, and they are reused as item ids in SmileysAdapter and
        // the click handler.
        List<Integer> icons = CollectionUtils2.toList(smileyParser.getSmileyIcons());
        // Names are indexed in parallel with icons, so there must be at least as many names as
        // icons, or the subList calls below throw.
        List<String> names = Arrays.asList(smileyParser.getSmileyTexts());

        List<List<Integer>> iconGroup = new ArrayList<>();
        List<List<String>> nameGroup = new ArrayList<>();

        final int pageSmileyCount = 20;
        final int totleSmileyCount = icons.size();

        // 按每页20个分组，至少生成一页
        int i = 0;
        int offset = 0;
        // With 45 icons, the offsets 0, 20 and 40 give pages of 20, 20 and 5, and the loop stops
        // at offset 60. With 0 icons, one page holding subList(0, 0) is still added.
        do {
            // Clamps the end of the last page to the total so that subList stays in range.
            int copyRange = Math.min(offset + pageSmileyCount, totleSmileyCount);
            // subList returns views onto icons and names, and SmileysAdapter copies them into its
            // own lists.
            iconGroup.add(icons.subList(offset, copyRange));
            nameGroup.add(names.subList(offset, copyRange));
            i++;
            offset = i * pageSmileyCount;
        } while (offset < totleSmileyCount);

        ViewPager pager = (ViewPager) view.findViewById(R.id.xmui_pager_chat_smiley);
        pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.xmui_chat_smileys_page_margin));
        pager.setAdapter(new SmileyPagerAdapter(iconGroup, nameGroup));

        CirclePageIndicator cIndicator = (CirclePageIndicator) view.findViewById(R.id.xmui_pager_chat_smiley_indicator);
        // Binds the indicator after the adapter is set, so it attaches to a pager whose pages are
        // already known.
        cIndicator.setViewPager(pager);
    }

    /**
     * Backs one grid page with its own copies of that page's icons and names plus a trailing
     * delete entry, so a full page shows 21 cells.
     */
    private final class SmileysAdapter extends BaseAdapter {
        private final List<Integer> iconList = new ArrayList<>();
        private final List<String> nameList = new ArrayList<>();

        public SmileysAdapter(List<Integer> icons, List<String> names) {
            iconList.addAll(icons);
            iconList.add(R.drawable.chat_ic_del_btn);

            nameList.addAll(names);
            // The empty name keeps nameList the same length as iconList, so one position indexes
            // both lists.
            nameList.add("");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            // Reuses a recycled cell when the grid offers one, and inflates a new cell only when
            // it does not.
            if (convertView == null) {
                v = View.inflate(parent.getContext(), R.layout.xmui_chat_smiley_grid_item, null);
            } else {
                v = convertView;
            }
            ImageView imgIcon = (ImageView) v.findViewById(R.id.xmui_chat_smiley_icon);
            // The item id is the drawable resource id, so it is cast back to int to set the image.
            imgIcon.setImageResource((int) getItemId(position));
            return v;
        }

        @Override
        public int getCount() {
            return iconList.size();
        }

        @Override
        public String getItem(int position) {
            return nameList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return iconList.get(position);
        }
    }

    /**
     * Builds each page's grid when ViewPager asks for it. The page view itself is the key object,
     * which isViewFromObject matches by identity and destroyItem removes.
     */
    private class SmileyPagerAdapter extends PagerAdapter {
        private final List<List<Integer>> iconGroup;
        private final List<List<String>> nameGroup;

        private SmileyPagerAdapter(List<List<Integer>> iconGroup, List<List<String>> nameGroup) {
            this.iconGroup = iconGroup;
            this.nameGroup = nameGroup;
        }

        @Override
        public int getCount() {
            return iconGroup.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Declared final so that the click listener below reads items from this page's own
            // adapter.
            final SmileysAdapter smileysAdapter = new SmileysAdapter(iconGroup.get(position), nameGroup.get(position));
            View v = View.inflate(container.getContext(), R.layout.xmui_chat_smiley_gridview, null);
            GridView gridView = (GridView) v.findViewById(R.id.gridview);
            gridView.setAdapter(smileysAdapter);
            // A transparent selector hides the grid's default press highlight.
            gridView.setSelector(new ColorDrawable(0x00000000));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The grid's context comes from the container, so this cast needs the pager to
                    // live in an Activity context.
                    Activity parentActivity = (Activity)parent.getContext();
                    // Recognizes the delete cell by comparing the item id at the tapped position
                    // with the delete drawable's id.
                    if (smileysAdapter.getItemId(position) == R.drawable.chat_ic_del_btn) {
                        ((SendPanel) parentActivity.findViewById(R.id.send_panel)).backspace();
                    } else {
                        // 获取默认的单例SmileyParser
                        CharSequence smileyToInsert = SmileyParser
                                .getInstance(parentActivity)
                                .addSmileySpans(smileysAdapter.getItem(position));

                        ((SendPanel) parentActivity.findViewById(R.id.send_panel))
                                .insertText(smileyToInsert);
                    }
                }
            });

            // 将页面高度设置为和其它“插入扩展内容”一样的高度
            SendPanel sendPanel = (SendPanel)getActivity().findViewById(R.id.send_panel);
            // This block is skipped when the extra height is zero or negative, and the pager then
            // keeps its declared layout height.
            if (sendPanel.getExtraHeight() > 0) {
                // Subtracts the type bar, the indicator margin and the padding from the extra
                // height. For example, 600 - 80 - 20 - 10 gives 490.
                int pagerHeight = sendPanel.getExtraHeight()
                        - getResources().getDimensionPixelSize(R.dimen.xmui_chat_smiley_container_type_layout_height)
                        - getResources().getDimensionPixelSize(R.dimen.xmui_chat_smiley_container_indicator_margin_bottom)
                        - getResources().getDimensionPixelSize(R.dimen.xmui_chat_smiley_container_pager_padding);

                // Looks the pager up through the activity and repeats the same sizing each time a
                // page is instantiated.
                ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.xmui_pager_chat_smiley);
                ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
                layoutParams.height = pagerHeight;
                viewPager.setLayoutParams(layoutParams);

                int padding = getResources().getDimensionPixelSize(R.dimen.xmui_chat_smiley_container_pager_padding);
                // Adds half of the space beyond the default height to the top padding to center
                // the grid. With pagerHeight 490 and a default of 400, paddingTop is padding + 45.
                int paddingTop = padding + (pagerHeight - getResources().getDimensionPixelSize(R.dimen.xmui_chat_smiley_container_pager_height_default)) / 2;
                viewPager.setPadding(padding, paddingTop, padding, padding);
            }

            // The page must be added to the container here, because ViewPager only tracks the
            // returned object.
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
