/*
 * Hosts the debug screens as tabs in a ViewPager with a TabLayout. The tab set is built once in
 * onCreate. A mismatch tab comes first only when DebugMonitor's requestLog is non-empty, followed
 * by the timeline, cache pool and log tabs. Titles and fragments sit in two parallel lists that
 * TabPagerAdapter reads by index. The options menu's float item calls DebugMonitor.toggle to start
 * or stop the debug service.
 */
package com.dianping.prenetwork.debug;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.dianping.dppos.R;
import com.dianping.prenetwork.PrefetchManager;

import java.util.ArrayList;
import java.util.List;

public class PrefetchDebugActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private List<Fragment> list;
    private TabPagerAdapter adapter;
    private List<String> titleList;

    static {
        com.meituan.android.paladin.b.a("7d272804497fe9ab6ebda4f1de9c8297");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.meituan.android.paladin.b.a(R.layout.prefetch_debug_activity));
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        list = new ArrayList<>();
        // titleList and list must be filled in the same order, because the adapter pairs them by
        // position.
        titleList = new ArrayList<>();
        // Checked only here, so a mismatch recorded while this activity is open does not add a tab
        // until it is created again.
        if (DebugMonitor.getInstance().requestLog.size() > 0) {
            titleList.add("不匹配");
            list.add(new MismatchFragment());
        }
        titleList.add("时间轴");
        list.add(new PageFragment());
        titleList.add("缓存池");
        list.add(new CacheFragment());
        titleList.add("日志");
        list.add(new LogFragment());
        adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Called after setAdapter, so the tabs take their labels from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        PrefetchManager.getInstance().bindActivity(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.prefetch_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_float) {
            // The menu event is still passed to the superclass after toggling.
            DebugMonitor.toggle(this);
        }
        return super.onOptionsItemSelected(item);
    }

    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment instances built in onCreate, not new ones.
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }
    }
}
