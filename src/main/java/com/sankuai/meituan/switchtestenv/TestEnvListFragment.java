/*
 * Shows the environment groups held by TestEnvSwitcher, reading the count, rows and current group
 * straight from its static state. Leaf groups get a switch that makes them current or resets the
 * environment. Tapping a parent toggles its expansion, and tapping a leaf opens
 * TestEnvUrlListActivity for its id. Loading starts on create and from the refresh menu, and
 * onCompleted redraws once the switcher reports completion.
 */
package com.sankuai.meituan.switchtestenv;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.dianping.dppos.R;

public class TestEnvListFragment extends ListFragment implements TestEnvSwitcher.CompleteCallback {

    private BaseAdapter adapter;

    static {
        com.meituan.android.paladin.b.a("5e1d10941e7c32166875f7be8781f3bb");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Starts fetching environments; onCompleted redraws the list when they arrive.
        TestEnvSwitcher.refreshEnvs(this);
        adapter = new BaseAdapter() {
            @Override
            public Object getItem(int position) {
                return getItemLabel(position);
            }

            @Override
            public long getItemId(int position) {
                // Row ids are not used, and every row reports 0.
                return 0;
            }

            public String getItemLabel(int position) {
                TestEnvSwitcher.EnvGroup envGroup = TestEnvSwitcher.getEnvByPosition(position);
                if (envGroup == null) {
                    return "";
                }
                return envGroup.name;
            }

            @Override
            public int getCount() {
                return TestEnvSwitcher.getEnvItemCount();
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    // Rows are recycled, so the label and the switch are reset on every path
                    // below.
                    view = LayoutInflater.from(parent.getContext()).inflate(com.meituan.android.paladin.b.a(R.layout.listitem_devmode_testenv), parent, false);
                }
                final TestEnvSwitcher.EnvGroup envGroup = TestEnvSwitcher.getEnvByPosition(position);
                if (envGroup != null) {
                    ((TextView) view.findViewById(R.id.name)).setText(envGroup.name);
                } else {
                    ((TextView) view.findViewById(R.id.name)).setText("");
                }

                Switch sw = ((Switch) view.findViewById(R.id.envswitch));
                // Only groups without children get a switch. INVISIBLE, rather than GONE, keeps
                // the row layout the same.
                if (envGroup == null || envGroup.children.size() > 0) {
                    sw.setVisibility(View.INVISIBLE);
                } else {
                    sw.setVisibility(View.VISIBLE);
                    // Removing the listener before setChecked stops the restore of a recycled
                    // row's state from switching environments.
                    sw.setOnCheckedChangeListener(null);
                    // This is an identity comparison: only the exact object held in currentGroup
                    // shows as on.
                    if (envGroup == TestEnvSwitcher.currentGroup) {
                        sw.setChecked(true);
                    } else {
                        sw.setChecked(false);
                    }
                    sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                // currentGroup is set before applyCurrentEnv so that the apply
                                // sees this group.
                                TestEnvSwitcher.currentGroup = envGroup;
                                TestEnvSwitcher.applyCurrentEnv(false);
                            } else {
                                TestEnvSwitcher.resetEnv();
                            }

                            // Redraws so the row that was on before turns off, since only
                            // currentGroup shows as checked.
                            notifyDataSetChanged();
                        }
                    });
                }

                return view;
            }
        };
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        TestEnvSwitcher.EnvGroup envGroup = TestEnvSwitcher.getEnvByPosition(position);
        if (envGroup == null) {
            return;
        }
        if (envGroup.children.size() > 0) {
            // A parent toggles its expansion and redraws instead of opening a screen.
            envGroup.expanded = !envGroup.expanded;
            adapter.notifyDataSetChanged();
            return;
        }
        Intent i = new Intent();
        i.setClass(getActivity(), TestEnvUrlListActivity.class);
        // TestEnvUrlListFragment reads this as an int extra named envId.
        i.putExtra("envId", envGroup.id);

        startActivity(i);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.devmode_testenv_refresh, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            // New data arrives later through onCompleted; this notify only redraws what is there
            // now.
            TestEnvSwitcher.loadEnvs(this);
            adapter.notifyDataSetChanged();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onCompleted() {
        adapter.notifyDataSetChanged();
    }

}
