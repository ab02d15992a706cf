/*
 * Displays a paged grid of plugins, four columns by two rows per page, and reports taps as indexes
 * into the full plugin list. setPlugins pads and stores the list, and updatePages slices it into
 * pages and hands them to a ViewPager through PluginPagerAdapter. Each page builds a GridView
 * backed by PluginGridAdapter. The page indicator is shown only when there is more than one page.
 * The click and long-click listeners are read when a tap happens, so they may be set before or
 * after the plugins.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.panel.entity.Plugin;
import com.sankuai.xm.chatkit.util.CollectionUtils;
import com.sankuai.xm.chatkit.widget.viewpagerindicator.CirclePageIndicator;
import com.sankuai.xm.chatkit.widget.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能插件
 */
public class PluginsPanel extends RelativeLayout {

    private final int columnCount = 4;
    /**
     * setPlugins pads to two full pages and getView sizes each cell to half the grid height, so
     * both depend on exactly two rows, which is what pageSize encodes.
     */
    private final int pageSize = columnCount * 2; //每页个数  不要改动，改动需加判断
    private OnPluginClickListener clickListener;
    private OnPluginLongClickListener longClickListener;
    private ViewPager pager;

    private PageIndicator indicator;

    /**
     * Holds the padded plugin list. The pages built in updatePages are subList views of it, so
     * page order and click indexes follow this list.
     */
    private List<Plugin> plugins = new ArrayList<Plugin>();


    public PluginsPanel(Context context) {
        super(context);
        initView();
    }

    public PluginsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PluginsPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setBackgroundColor(getResources().getColor(R.color.xmui_smiley_pannel_bg));
        LayoutInflater.from(getContext()).inflate(R.layout.xmui_plugins_layout, this, true);

        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        pager = (ViewPager) findViewById(R.id.pager);
    }

    private void updatePages() {
        List<List<Plugin>> pages = new ArrayList<List<Plugin>>();
        int size = plugins.size();
        int i = 0;
        // A do-while always yields at least one page, even for an empty list. For example, 16
        // items give pages [0,8) and [8,16), and 20 items give [0,8), [8,16) and [16,20), with the
        // last end clamped by Math.min.
        do {
            int end = Math.min(i * pageSize + pageSize, size);
            pages.add(plugins.subList(i * pageSize, end));
            i++;
        } while (i * pageSize < size);
        pager.setAdapter(new PluginPagerAdapter(pages));
        // With a single page the indicator is hidden and is never bound to the pager. It is bound
        // only when it becomes visible.
        if (pager.getAdapter().getCount() < 2) {
            ((CirclePageIndicator) indicator).setVisibility(View.GONE);
        } else {
            ((CirclePageIndicator) indicator).setVisibility(View.VISIBLE);
            indicator.setViewPager(pager);
        }

    }

    public void setOnPluginClickListener(OnPluginClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnPluginLongClickListener(OnPluginLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * add plugins. 9到15个时用空项补足两页
     */
    public void setPlugins(List<Plugin> plugins) {
        // A null or empty list returns early and leaves the previously shown plugins and pages
        // unchanged.
        if (CollectionUtils.isEmpty(plugins)) {
            return;
        }
        // For example, 11 plugins give gap = 16 - 11 = 5, so five placeholders with a null name
        // and icon id -1 are appended to the caller's own list. Lists of 8 or fewer, or 16 or
        // more, are left as they are.
        if (plugins.size() > pageSize && plugins.size() < 2 * pageSize) {
            int gap = 2 * pageSize - plugins.size();
            //填充数据
            for (int i = 0; i < gap; i++) {
                plugins.add(new Plugin(null, -1));
            }
        }
        // updatePages must follow the replacement, since the pager only reflects the list when a
        // new adapter is set.
        CollectionUtils.replaceAll(this.plugins, plugins);
        updatePages();
    }

    private class PluginPagerAdapter extends PagerAdapter {
        private List<List<Plugin>> pages;

        PluginPagerAdapter(List<List<Plugin>> pages) {
            this.pages = pages;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, final int position) {
            // Each page gets its own grid adapter over that page's slice, created fresh whenever
            // the pager instantiates the position.
            PluginGridAdapter adapter = new PluginGridAdapter(getContext(), pages.get(position));

            View root = LayoutInflater.from(getContext()).inflate(R.layout.xmui_plugin_panel, null);

            GridView gridView = (GridView) root.findViewById(R.id.plugin_gridview);
            gridView.setNumColumns(columnCount);
            gridView.setAdapter(adapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    if (clickListener != null) {
                        // Converts page and cell into a list index: page 1, cell 3 gives 1 * 8 + 3
                        // = 11, counting any padding placeholders.
                        clickListener.onPluginClick(position * pageSize + pos);
                    }
                }
            });
            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                    if (longClickListener != null) {
                        // Returning the listener's result lets it consume the long press. With no
                        // listener, false is returned and the press is not consumed.
                        return longClickListener.onPluginLongClick(position * pageSize + pos);
                    }
                    return false;
                }
            });
            collection.addView(gridView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // The returned grid is the page key that isViewFromObject compares by identity and
            // that destroyItem removes.
            return gridView;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private static final class PluginGridAdapter extends BaseAdapter {

        private Context context;
        private List<Plugin> plugins;

        public PluginGridAdapter(Context context, List<Plugin> plugins) {
            this.context = context;
            this.plugins = plugins;
        }

        /**
         * Returns null only when the list is null. An index outside the slice throws from
         * List.get.
         */
        public Plugin getPlugin(int position) {
            return plugins == null ? null : plugins.get(position);
        }

        @Override
        public int getCount() {
            return plugins == null ? 0 : plugins.size();
        }

        @Override
        public Object getItem(int position) {
            return getPlugin(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.xmui_plugin_item, parent, false);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.plugin_icon);
                holder.name = (TextView) convertView.findViewById(R.id.plugin_name);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.icon.setImageResource(getPlugin(position).iconResId);
            holder.name.setText(getPlugin(position).name);
            // Giving each cell half the parent's height makes the two rows fill the grid. The
            // parent height is read on each bind, so before layout it can be 0.
            final int MIN_HEIGHT = parent.getHeight() / 2;
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, MIN_HEIGHT));
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView name;
        }
    }

    public interface OnPluginClickListener {
        void onPluginClick(int position);
    }

    public interface OnPluginLongClickListener {
        boolean onPluginLongClick(int position);
    }
}
