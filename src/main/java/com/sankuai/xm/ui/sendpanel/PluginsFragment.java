/*
 * Shows the chat send panel's plugins as pages of grid cells in a ViewPager with a circle page
 * indicator. For each type registered with PluginsManager, onViewCreated looks up the fragment
 * named by that type's factory tag in the activity's support fragment manager. It keeps those that
 * implement PluginInteract, passing each its type through setFragmentIndex. The list is cut into
 * pages of at most eight, and each page becomes a GridView whose cell taps call onPluginClick.
 * setPlugins repeats the paging for a given list and swaps it into the adapter, and
 * getItemPosition returning POSITION_NONE makes the pager rebuild every page on
 * notifyDataSetChanged.
 */
package com.sankuai.xm.ui.sendpanel;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.xm.ui.BaseFragment;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.sendpanel.plugins.PluginsInteractFragmentFactory;
import com.sankuai.xm.ui.sendpanel.plugins.PluginsManager;
import com.sankuai.xm.ui.util.CollectionUtils;
import com.sankuai.xm.ui.view.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * desc:SendPanel Plugins Fragment
 */

public class PluginsFragment extends BaseFragment {

    /**
     * Both are set in onViewCreated. Until then they are null, and setPlugins only builds pages it
     * cannot show.
     */
    PluginsPagerAdapter pluginsAdapter;
    ViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xmui_chat_plugins_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<PluginInteract> plugins = CollectionUtils.newArrayList();
        ArrayList<Integer> pluginTypes = PluginsManager.getInstance().getPluginTypes();
        if (pluginTypes != null && !pluginTypes.isEmpty()) {
            PluginsInteractFragmentFactory tmp;
            String tag;
            Fragment fragment;
            PluginInteract pluginInteract;
            // Types whose tagged fragment is missing or is not a PluginInteract are skipped. The
            // contains check keeps one fragment from being listed twice when two types share a
            // tag, and that fragment keeps the first type's index.
            for (int type : pluginTypes) {
                tmp = PluginsManager.getInstance().getPluginFactory(type);
                tag = tmp.getTag();
                fragment = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment instanceof PluginInteract && !plugins.contains(fragment)) {
                    pluginInteract = (PluginInteract) fragment;
                    pluginInteract.setFragmentIndex(type);
                    plugins.add(pluginInteract);
                }
            }
        }
        final int PAGER_PLUGINS_COUNT = 8;
        ArrayList<List<PluginInteract>> pluginInteracts = new ArrayList<>();
        int pluginsSize = plugins.size();
        // 每页最多PAGER_PLUGINS_COUNT个插件，至少有一页
        int i = 0;
        int offset = 0;
        // The do-while always makes at least one page, so no plugins give one empty page. With 17
        // plugins the pages are [0,8), [8,16) and [16,17); with exactly 8 there is one page. Each
        // page is a subList view over the plugins list.
        do {
            pluginInteracts.add(plugins.subList(offset, Math.min(offset + PAGER_PLUGINS_COUNT, pluginsSize)));
            i++;
            offset = i * PAGER_PLUGINS_COUNT;
        } while (offset < pluginsSize);
        pluginsAdapter = new PluginsPagerAdapter(pluginInteracts);
        pager = (ViewPager) view.findViewById(R.id.xmui_pager_chat_plugin);
        pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.xmui_chat_plugins_page_margin));
        pager.setAdapter(pluginsAdapter);
        // This uses the number of listed plugins, as setPlugins uses the size of the list it is
        // given. Both fall back to the single-line pager height at 4 or fewer.
        if (pluginsSize <= 4) {
            ViewGroup.LayoutParams params = pager.getLayoutParams();
            params.height = (int) getResources().getDimension(R.dimen.xmui_chat_plugin_pager_height_single_line);
            pager.setLayoutParams(params);
        }
        // The indicator is bound after the adapter is set, so it takes its page count from the
        // adapter.
        CirclePageIndicator cIndicator = (CirclePageIndicator) view.findViewById(R.id.xmui_pager_chat_plugin_indicator);
        cIndicator.setViewPager(pager);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Pages the given list the same way as onViewCreated. It only ever sets the single-line
     * height, so a longer list leaves the pager at whatever height it already has.
     */
    public void setPlugins(List<PluginInteract> plugins) {
        final int PAGER_PLUGINS_COUNT = 8;
        ArrayList<List<PluginInteract>> pluginInteracts = new ArrayList<>();
        int pluginsSize = plugins.size();
        int i = 0;
        int offset = 0;
        do {
            pluginInteracts.add(plugins.subList(offset, Math.min(offset + PAGER_PLUGINS_COUNT, pluginsSize)));
            i++;
            offset = i * PAGER_PLUGINS_COUNT;
        } while (offset < pluginsSize);
        if (pluginsAdapter != null) {
            pluginsAdapter.setPlugin(pluginInteracts);
            pluginsAdapter.notifyDataSetChanged();
        }
        if (pager != null && plugins.size() <= 4) {
            ViewGroup.LayoutParams params = pager.getLayoutParams();
            params.height = (int) getResources().getDimension(R.dimen.xmui_chat_plugin_pager_height_single_line);
            pager.setLayoutParams(params);
        }
    }

    /**
     * ArrayAdapter first fills plugin_name from each item's toString; getView then replaces that
     * text with getPluginName and sets the icon.
     */
    private final static class PluginsAdapter extends ArrayAdapter<PluginInteract> {
        public PluginsAdapter(Context context, List<PluginInteract> objects) {
            super(context, R.layout.chat_plugin_item_layout, R.id.plugin_name, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            ImageView iconView = (ImageView) v.findViewById(R.id.plugin_icon);
            iconView.setImageDrawable(getItem(position).getPluginIcon());

            TextView nameView = (TextView) v.findViewById(R.id.plugin_name);
            nameView.setText(getItem(position).getPluginName());
            return v;
        }
    }

    private class PluginsPagerAdapter extends PagerAdapter {

        /**
         * One inner list per page, in page order.
         */
        private List<List<PluginInteract>> mPlugins = new ArrayList<>();

        private PluginsPagerAdapter(List<List<PluginInteract>> plugins) {
            this.mPlugins = plugins;
        }

        @Override
        public int getCount() {
            return mPlugins.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(container.getContext(), R.layout.xmui_chat_plugin_grid, null);
            final PluginsAdapter pluginsAdapter = new PluginsAdapter(getActivity(), mPlugins.get(position));
            GridView gridView = (GridView) view.findViewById(R.id.gridview);
            gridView.setAdapter(pluginsAdapter);
            // ColorDrawable(0) is fully transparent, so tapped cells show no selector highlight.
            gridView.setSelector(new ColorDrawable(0));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position is within this page's grid, and pluginsAdapter holds only this
                    // page's plugins, so it indexes the right plugin.
                    pluginsAdapter.getItem(position).onPluginClick();
                }
            });
            // A SendPanel with id send_panel must exist in the activity. When it reports extra
            // height, the pager takes that height minus the separator, indicator margin and pager
            // padding. The top padding centres the default-height grid: with extra 600, separator
            // 1, margin 20, padding 10 and default 400, the height is 569 and the top padding is
            // 169 / 2 + 10 = 94. This runs for every page created and gives the same result each
            // time.
            SendPanel sendPanel = (SendPanel) getActivity().findViewById(R.id.send_panel);
            if (sendPanel.getExtraHeight() > 0) {
                int pagerHeight = sendPanel.getExtraHeight() - getResources().getDimensionPixelSize(R.dimen.xmui_seperator_height_default)
                        - getResources().getDimensionPixelSize(R.dimen.xmui_chat_plugins_indicator_margin_bottom)
                        - getResources().getDimensionPixelSize(R.dimen.xmui_chat_plugins_pager_padding);
                ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.xmui_pager_chat_plugin);
                ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
                layoutParams.height = pagerHeight;
                viewPager.setLayoutParams(layoutParams);
                int padding = getResources().getDimensionPixelSize(R.dimen.xmui_chat_plugins_pager_padding);
                viewPager.setPadding(padding, (pagerHeight - getResources().getDimensionPixelSize(R.dimen.xmui_chat_plugins_pager_height_default)) / 2 + padding, padding, padding);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page counts as changed, so notifyDataSetChanged after setPlugin destroys and
            // recreates all pages from the new lists.
            return POSITION_NONE;
        }

        /**
         * Replaces the page lists only; the caller must call notifyDataSetChanged for the pager to
         * show them.
         */
        public void setPlugin(ArrayList<List<PluginInteract>> pluginInteracts) {
            this.mPlugins = pluginInteracts;
        }
    }
}
