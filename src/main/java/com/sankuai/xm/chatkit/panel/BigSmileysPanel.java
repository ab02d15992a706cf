/*
 * A swipeable grid of large smileys. setSmileyProvider splits the provider's keys into pages of
 * ten, and a ViewPager with a circle indicator shows each page as a five-column GridView. Each
 * cell shows the icon and name that the provider's source gives for its key. Taps and long presses
 * on a cell go to the registered listeners along with the current provider. The listener fields
 * are read at click time, so listeners may be set before or after the provider.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.panel.smiley.SmileyCategory;
import com.sankuai.xm.chatkit.widget.viewpagerindicator.CirclePageIndicator;
import com.sankuai.xm.chatkit.widget.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BigSmileysPanel extends RelativeLayout {

    /**
     * Five columns with ten keys per page lays a full page out as two rows.
     */
    private final int columnCount = 5;

    private final int pageSize = 10;

    private ViewPager pager;

    private PageIndicator indicator;

    private SmileyCategory smileyProvider;

    private OnSmileyClickListener clickListener;

    private OnSmileyLongClickListener longClickListener;

    public BigSmileysPanel(Context context) {
        super(context);
        initView();
    }

    public BigSmileysPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BigSmileysPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Inflates the smiley layout into this view; the pager stays empty until a provider is set.
     */
    private void initView() {
        setBackgroundColor(getResources().getColor(R.color.xmui_smiley_pannel_bg));
        LayoutInflater.from(getContext()).inflate(R.layout.xmui_smileys_layout, this, true);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        pager = (ViewPager) findViewById(R.id.pager);
    }

    /**
     * Slices the key list into consecutive sublists of pageSize. With 23 keys the pages are
     * [0,10), [10,20) and [20,23); pageStart then becomes 30 and the loop stops. The first page is
     * added before the bounds check, so an empty key list still yields one empty page.
     */
    private void setupPager() {
        List<List<String>> pages = new ArrayList<>();
        List<String> smileys = Arrays.asList(smileyProvider.source.getKeys());
        int pageStart = 0;
        int count = smileys.size();
        while(true) {
            pages.add(smileys.subList(pageStart, Math.min(pageStart + pageSize, count)));
            // The next start comes from the number of pages already built, so each page begins
            // exactly where the previous one ended.
            pageStart = pages.size() * pageSize;
            if (pageStart >= count) {
                break;
            }
        }

        pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.xmui_smileys_page_margin));
        pager.setAdapter(new SmileyPagerAdapter(pages));
        // The indicator is bound after the adapter is set, so it can read the page count.
        indicator.setViewPager(pager);
    }

    /**
     * The provider must be non-null because setupPager reads its source at once; each call
     * replaces the pager's adapter with freshly built pages.
     */
    public void setSmileyProvider(SmileyCategory smileyProvider) {
        this.smileyProvider = smileyProvider;
        setupPager();
    }

    public void setOnSmileyClickListener(OnSmileyClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnSmileyLongClickListener(OnSmileyLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setSmileyStyle(SmileyStyle style) {
    }

    private class SmileyPagerAdapter extends PagerAdapter {
        private List<List<String>> pages;

        private SmileyPagerAdapter(List<List<String>> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        /**
         * Pages are built on demand, and the GridView itself is the page key. That is why
         * isViewFromObject compares by identity and destroyItem removes the object directly.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public View createPage(ViewGroup parent, int index) {
            // view page
            final SmileyAdapter adapter = new SmileyAdapter(pages.get(index));
            final GridView gridView = (GridView) View.inflate(parent.getContext(), R.layout.xmui_smiley_grid, null);

            gridView.setNumColumns(columnCount);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes this page's adapter, not the full key list, so the key
                    // is looked up in the page-local adapter.
                    String item = adapter.getSmiley(position);
                    if (clickListener != null) {
                        clickListener.onSmileyClick(item, smileyProvider);
                    }
                }
            });
            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    String item = adapter.getSmiley(position);
                    if (longClickListener != null) {
                        // The boolean decides whether the long press is consumed; with no listener
                        // it returns false and leaves the event unconsumed.
                        return longClickListener.onSmileyLongClick(item, smileyProvider);
                    }
                    return false;
                }
            });

            parent.addView(gridView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            return gridView;
        }
    }

    private class SmileyAdapter extends BaseAdapter {
        /**
         * Holds its own copy of the page's keys rather than keeping the sublist view it was given.
         */
        private List<String> smileys = new ArrayList<>();

        public SmileyAdapter(List<String> page) {
            smileys.addAll(page);
        }

        public String getSmiley(int position) {
            return smileys.get(position);
        }

        @Override
        public int getCount() {
            return smileys.size();
        }

        @Override
        public Object getItem(int position) {
            return getSmiley(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused and only fresh ones are inflated. Icon, name and tag are
            // rewritten every time, so a reused cell never shows a previous key.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.xmui_big_smiley, null);
            }
            String key = getSmiley(position);

            ((ImageView) convertView.findViewById(R.id.smiley_icon)).setImageDrawable(smileyProvider.source.getIcon(key));
            ((TextView) convertView.findViewById(R.id.smiley_name)).setText(smileyProvider.source.getName(key));
            // The tag stores the key, so code holding only the cell view can tell which smiley it
            // shows.
            convertView.setTag(getSmiley(position));
            return convertView;
        }
    }

    public static class SmileyStyle {
    }

    public interface OnSmileyClickListener {
        void onSmileyClick(String smiley, SmileyCategory smileyCategory);
    }


    public interface OnSmileyLongClickListener {
        boolean onSmileyLongClick(String smiley, SmileyCategory smileyCategory);
    }
}
