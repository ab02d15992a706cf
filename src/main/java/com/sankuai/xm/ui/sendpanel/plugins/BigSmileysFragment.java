/*
 * Shows one big-smiley category as pages of a ViewPager, each page a four-column grid of up to
 * eight icons with their names, and sends an emotion message when a smiley is tapped. initData
 * must supply the BigSmileysCenter and the category before onCreate, which loads the names and
 * icons. onViewCreated then splits them into pages and attaches the pager and its circle
 * indicator. Each page fits the pager's height to the send panel's extra height once that height
 * is known.
 */
package com.sankuai.xm.ui.sendpanel.plugins;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.xm.ui.BaseFragment;
import com.sankuai.xm.ui.ChatFragment;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.adapter.UIMessage;
import com.sankuai.xm.ui.sendpanel.SendPanel;
import com.sankuai.xm.ui.view.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class BigSmileysFragment extends BaseFragment {
    /**
     * A null or empty category leaves icons and names as empty lists, which still produces one
     * empty page.
     */
    private String category = null;
    private List<Integer> icons = new ArrayList<>();
    private List<String> names = new ArrayList<>();

    BigSmileysCenter bigSmileysCenter;

    public static BigSmileysFragment newInstance() {
        BigSmileysFragment fragment = new BigSmileysFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on initData having run before this point; with an empty category nothing is
        // loaded.
        if (!TextUtils.isEmpty(category)) {
            names = bigSmileysCenter.getTexts(category);
            icons = bigSmileysCenter.getIcons(category);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xmui_chat_smiley_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final List<List<Integer>> iconGroup = new ArrayList<List<Integer>>();
        final List<List<String>> nameGroup = new ArrayList<List<String>>();
        int i = 0;
        // Names are cut with the same bounds as icons, so the names list must be at least as long
        // as the icons list, or subList throws.
        int totleSmileyCount = icons.size();
        int pageSmileyCount = 8;
        // at least one page is always created, even when there are no smileys
        do {
            // Example with 19 icons: the pages are [0,8), [8,16) and [16,19). When i becomes 3,
            // the test 24 < 19 fails and the loop ends.
            int endIndex = Math.min(i * pageSmileyCount + pageSmileyCount, totleSmileyCount);
            // subList returns views backed by icons and names; SmileysAdapter copies them into its
            // own lists.
            iconGroup.add(icons.subList(i * pageSmileyCount, endIndex));
            nameGroup.add(names.subList(i * pageSmileyCount, endIndex));
            i++;
        } while(i * pageSmileyCount < totleSmileyCount);

        final ViewPager mPager = (ViewPager) view.findViewById(R.id.xmui_pager_chat_smiley);
        mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.xmui_chat_smileys_page_margin));
        mPager.setAdapter(new SmileyPagerAdapter(iconGroup, nameGroup));
        CirclePageIndicator cIndicator = (CirclePageIndicator) view.findViewById(R.id.xmui_pager_chat_smiley_indicator);
        cIndicator.setViewPager(mPager);
    }

    /**
     * 初始化Fragment需要的数据
     * @param bigSmileysCenter
     * @param category
     */
    public void initData(BigSmileysCenter bigSmileysCenter, String category) {
        this.bigSmileysCenter = bigSmileysCenter;
        this.category = category;
    }


    /**
     * Grid adapter for one page. The item is the smiley name and the item id is the icon's
     * drawable resource id.
     */
    private final class SmileysAdapter extends BaseAdapter {

        private final List<Integer> iconList = new ArrayList<Integer>();
        private final List<String> nameList = new ArrayList<String>();

        public SmileysAdapter(List<Integer> iconList, List<String> nameList) {
            this.iconList.addAll(iconList);
            this.nameList.addAll(nameList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.chat_big_smiley_griditem, null);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.xmui_chat_smiley_icon);
            // getItemId returns the icon resource id as a long, which is narrowed back to an int
            // for setImageResource.
            imageView.setImageResource((int) getItemId(position));

            TextView tv = (TextView) convertView.findViewById(R.id.smiley_name);
            tv.setText(getItem(position));
            // The name is also stored as the cell's tag.
            convertView.setTag(getItem(position));
            return convertView;
        }

        @Override
        public final int getCount() {
            return iconList.size();
        }

        @Override
        public final String getItem(int position) {
            return nameList.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return iconList.get(position);
        }
    }

    /**
     * Creates one grid page per group; iconGroup and nameGroup are indexed in parallel by page
     * position.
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
            final List<Integer> iconList = iconGroup.get(position);
            final List<String> nameList = nameGroup.get(position);

            final SmileysAdapter smileysAdapter = new SmileysAdapter(iconList, nameList);

            View view = View.inflate(container.getContext(), R.layout.xmui_chat_smiley_gridview, null);
            GridView gridView = (GridView) view.findViewById(R.id.gridview);
            // Four columns with eight smileys per page gives at most two rows.
            gridView.setNumColumns(4);
            gridView.setAdapter(smileysAdapter);
            // A transparent color drawable removes the visible press highlight.
            gridView.setSelector(new ColorDrawable(0));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The message carries this fragment's category field and the tapped name, with
                    // the fixed string "1" as its second argument.
                    UIMessage uiMessage = UIMessage.createEmotionUIMessage(category, "1", smileysAdapter.getItem(position));
                    // The chat list fragment is looked up in the hosting activity under R.id.list;
                    // if it is absent, the tap does nothing.
                    ChatFragment chatFragment = (ChatFragment) getActivity().getSupportFragmentManager()
                            .findFragmentById(R.id.list);
                    if (chatFragment != null) {
                        chatFragment.sendMessage(uiMessage);
                    }
                }
            });

            SendPanel sendPanel = (SendPanel) getActivity().findViewById(R.id.send_panel);
            // Resizing happens only once the send panel reports a positive extra height; otherwise
            // the layout's own height stays.
            if (sendPanel.getExtraHeight() > 0) {
                // Example: an extra height of 600 px, with a type layout of 100, an indicator
                // margin of 20 and a pager padding of 10, gives a pager height of 470.
                int defaultHeight = sendPanel.getExtraHeight()
                        - getResources().getDimensionPixelSize(R.dimen.xmui_chat_smiley_container_type_layout_height)
                        - getResources().getDimensionPixelSize(R.dimen.xmui_chat_smiley_container_indicator_margin_bottom)
                        - getResources().getDimensionPixelSize(R.dimen.xmui_chat_smiley_container_pager_padding);

                // The pager is found through the activity and resized again each time a page is
                // instantiated.
                ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.xmui_pager_chat_smiley);
                ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
                layoutParams.height = defaultHeight;
                viewPager.setLayoutParams(layoutParams);
                int padding = getResources().getDimensionPixelSize(R.dimen.xmui_chat_smiley_container_pager_padding);
                // The top padding adds half the gap between the fitted height and the default
                // pager height, centering the grid. Continuing the example with a default of 400,
                // the top padding is 10 + 35 = 45.
                viewPager.setPadding(padding,
                        padding + (defaultHeight - getResources().getDimensionPixelSize(R.dimen.xmui_chat_smiley_container_pager_height_default)) / 2,
                        padding,
                        padding);
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough.
            return view == o;
        }
    }
}
