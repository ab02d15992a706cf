/*
 * Lists the modules of one environment, each with its environment and production HTTP and HTTPS
 * URLs and the URL in effect, and lets the user set that effective URL. On start it asks
 * TestEnvSwitcher to switch to the envId from the launching intent. onApplied then rebuilds the
 * shown list from moduleList, filtered by the search text through UrlFilter. Tapping a candidate
 * URL copies it into the module's effectUrl. Tapping the effective URL opens
 * TestEnvEditUrlActivity, and its result is written back to the module captured at that moment.
 * Pausing reloads the current rules, except while the editor is open.
 */
package com.sankuai.meituan.switchtestenv;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.dppos.R;

import java.util.List;

public class TestEnvUrlListFragment extends Fragment implements TestEnvSwitcher.SwitchCallback {

    ListView listView;
    BaseAdapter adapter;
    EditText urlEditText;
    int envId;
    /**
     * Cleared while the edit screen is open, so that onPause, which runs as the editor opens,
     * skips reloading the rules. It is set again when the editor returns.
     */
    boolean autoRefresh = true;

    /**
     * The module and view captured when the editor was opened; onActivityResult writes the
     * returned URL into them.
     */
    TestEnvSwitcher.EnvModule selectedItem;
    TextView selectedView;
    /**
     * Starts as the same list object as TestEnvSwitcher.moduleList; filtering and onApplied later
     * reassign it.
     */
    List<TestEnvSwitcher.EnvModule> displayedItems = TestEnvSwitcher.moduleList;

    static {
        com.meituan.android.paladin.b.a("aaa1312000c4cea9944c4f567c8cb11d");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views exist here because onCreateView has already inflated the layout.
        listView = (ListView) getView().findViewById(R.id.list);
        urlEditText = (EditText) getView().findViewById(R.id.editurl);
        adapter = new BaseAdapter() {
            @Override
            public Object getItem(int position) {
                return getItemLabel(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            public String getItemLabel(int position) {
                if (displayedItems == null) {
                    return "";
                }
                return displayedItems.get(position).moduleName;
            }

            @Override
            public int getCount() {
                // A null list shows as empty. getItemLabel and getView index the same list, so
                // positions stay in range.
                return displayedItems == null ? 0 : displayedItems.size();
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = LayoutInflater.from(parent.getContext()).inflate(com.meituan.android.paladin.b.a(R.layout.listitem_devmode_testenvurl), parent, false);
                }
                TestEnvSwitcher.EnvModule module = null;
                if (displayedItems != null) {
                    module = displayedItems.get(position);
                }


                if (module != null) {
                    ((TextView) view.findViewById(R.id.modulename)).setText(module.moduleName + ":");
                    ((TextView) view.findViewById(R.id.env_http_name)).setText(module.envName + ":");
                    ((TextView) view.findViewById(R.id.prod_http_name)).setText(module.prodName + ":");
                    ((TextView) view.findViewById(R.id.env_https_name)).setText(module.envName + ":");
                    ((TextView) view.findViewById(R.id.prod_https_name)).setText(module.prodName + ":");

                    final TextView urlView = (TextView) view.findViewById(R.id.editurl);
                    final TestEnvSwitcher.EnvModule item = module;
                    // Shows the effective URL; tapping it opens the editor for this module.
                    urlView.setText(module.effectUrl);
                    urlView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // autoRefresh is cleared before the editor starts, because this
                            // fragment pauses as the editor opens.
                            autoRefresh = false;
                            selectedItem = item;
                            selectedView = urlView;
                            Intent i = new Intent();
                            i.setClass(getActivity(), TestEnvEditUrlActivity.class);
                            i.putExtra("url", item.effectUrl);
                            // Request code 0 is the code onActivityResult checks for.
                            startActivityForResult(i, 0);
                        }
                    });
                    ((TextView) view.findViewById(R.id.env_http_url)).setText(module.envHttpUrl);
                    ((TextView) view.findViewById(R.id.prod_http_url)).setText(module.prodHttpUrl);
                    ((TextView) view.findViewById(R.id.env_https_url)).setText(module.envHttpsUrl);
                    ((TextView) view.findViewById(R.id.prod_https_url)).setText(module.prodHttpsUrl);

                    // One listener serves the four candidate URL views. Tapping one copies its
                    // text into effectUrl and into the effective-URL view; for example, tapping
                    // the production HTTPS URL makes it the effective one.
                    View.OnClickListener toEditOnclickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!(v instanceof TextView)) return;
                            TextView tv = (TextView) v;
                            item.effectUrl = String.valueOf(tv.getText());
                            urlView.setText(item.effectUrl);
                        }
                    };
                    ((TextView) view.findViewById(R.id.env_http_url)).setOnClickListener(toEditOnclickListener);
                    ((TextView) view.findViewById(R.id.prod_http_url)).setOnClickListener(toEditOnclickListener);
                    ((TextView) view.findViewById(R.id.env_https_url)).setOnClickListener(toEditOnclickListener);
                    ((TextView) view.findViewById(R.id.prod_https_url)).setOnClickListener(toEditOnclickListener);

                } else {
                    ((TextView) view.findViewById(R.id.modulename)).setText("");
                    ((TextView) view.findViewById(R.id.editurl)).setText("");
                    ((TextView) view.findViewById(R.id.env_http_name)).setText("");
                    ((TextView) view.findViewById(R.id.env_http_url)).setText("");
                    ((TextView) view.findViewById(R.id.env_https_name)).setText("");
                    ((TextView) view.findViewById(R.id.env_https_url)).setText("");
                    ((TextView) view.findViewById(R.id.prod_http_name)).setText("");
                    ((TextView) view.findViewById(R.id.prod_http_url)).setText("");
                    ((TextView) view.findViewById(R.id.prod_https_name)).setText("");
                    ((TextView) view.findViewById(R.id.prod_https_url)).setText("");
                }

                return view;
            }
        };
        listView.setAdapter(adapter);
        urlEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change filters the full moduleList, not the shown list, so deleting
                // characters widens the result again.
                displayedItems = UrlFilter.filter(s, TestEnvSwitcher.moduleList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Bundle extras = getActivity().getIntent().getExtras();
        // getInt gives 0 when the extra is absent.
        envId = extras.getInt("envId");
        // The third argument is false here and true from the refresh menu item, and this fragment
        // is passed as the callback.
        TestEnvSwitcher.switchToEnv(envId, this, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.meituan.android.paladin.b.a(R.layout.devmode_testenvurl), container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Rules reload whenever the screen pauses, except while the editor is open.
        if (autoRefresh) {
            TestEnvSwitcher.reloadCurrentRules();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reset whatever the result, so the next pause reloads the rules again.
        autoRefresh = true;
        // On back, the editor always returns 0 (RESULT_CANCELED), so 0 marks a returned edit.
        // newurl is missing when the editor had no URL to show.
        if (requestCode == 0 && resultCode == 0) {
            String newUrl = data.getStringExtra("newurl");
            if (newUrl == null) return;
            if (selectedItem != null) {
                selectedItem.effectUrl = newUrl;

            }
            if (selectedView != null) {
                // selectedView still holds the captured view, so its text is updated without
                // redrawing the list.
                selectedView.setText(selectedItem.effectUrl);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.devmode_testenv_refresh, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            // Switches to the same environment again, this time with the refresh flag set.
            TestEnvSwitcher.switchToEnv(envId, this, true);
            adapter.notifyDataSetChanged();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onApplied() {
        // displayedItems holds a list reference, so it is reassigned here to pick up moduleList as
        // it stands after the switch, with the current search text still applied.
        String s = urlEditText.getText().toString();
        if (TextUtils.isEmpty(s)) {
            //s为空时，还原原本的modulelist
            displayedItems = TestEnvSwitcher.moduleList;
        } else {
            displayedItems = UrlFilter.filter(s, TestEnvSwitcher.moduleList);
        }
        adapter.notifyDataSetChanged();
    }
}
