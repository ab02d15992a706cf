/*
 * Lists the layout names from the file manager in a search-filtered ListView so the user can pick
 * one to add to the playground. The module list is loaded once in onCreate. The search box's text
 * watcher narrows it into the list the adapter reads and refreshes the adapter. Tapping a row
 * appends the full module name to a comma-separated string in shared preferences, obtained through
 * the shield bridge handler, and then leaves the screen through the activity's back handling.
 */
package com.dianping.picassomodule.playground;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.picassomodule.utils.PicassoFileManager;
import com.dianping.shield.bridge.BridgeHandler;
import com.dianping.shield.env.ShieldEnvironment;
import com.meituan.android.paladin.Paladin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PMModuleListFragment extends Fragment {

    ModuleSelectAdapter moduleSelectAdapter;
    EditText mSearchEditText;
    ImageView btnClear;
    /**
     * The list the adapter reads: either the full module list itself or a filtered copy of it.
     */
    List<String> listSelectModules;
    List<String> picassoModules;

    static {
        Paladin.register("8d5f7e68e656fe52dc8c605d9afe19b4");
    }

    public static PMModuleListFragment newInstance() {
        return new PMModuleListFragment();
    }

    /**
     * A null handler is ignored, leaving the environment's existing bridge handler in place.
     */
    public void setShieldDataStorage(BridgeHandler shieldDataStorage) {
        if (shieldDataStorage != null) {
            ShieldEnvironment.instance.setBridgeHandler(shieldDataStorage);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        moduleSelectAdapter = new ModuleSelectAdapter(getActivity());
        picassoModules = PicassoFileManager.getInstance().getLayoutNames();
        // At first both fields refer to the same list object, so no filter is applied.
        listSelectModules = picassoModules;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(Paladin.layout(R.layout.pm_module_list_fragment), container, false);
        v.setBackgroundColor(getResources().getColor(R.color.pm_black6));

        mSearchEditText = (EditText) v.findViewById(R.id.module_search);
        btnClear = (ImageView) v.findViewById(R.id.search_clear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires afterTextChanged with an empty key, which hides this
                // button and restores the full list.
                mSearchEditText.setText("");
            }
        });

        //搜索关键字监听
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The key is trimmed, so a query of only spaces counts as empty and shows every
                // module.
                String key = editable.toString().trim();
                if (TextUtils.isEmpty(key)) {
                    btnClear.setVisibility(View.INVISIBLE);
                } else {
                    btnClear.setVisibility(View.VISIBLE);
                }

                updateByKey(key);
            }
        });

        ListView listView = (ListView) v.findViewById(R.id.module_list);
        listView.setAdapter(moduleSelectAdapter);
        return v;
    }

    private void updateByKey(String key) {

        if (!TextUtils.isEmpty(key)) {
            // Swaps the adapter's source list, then notifies so the ListView re-reads the count
            // and rows.
            listSelectModules = filterBySearchKey(key);
        } else {
            listSelectModules = picassoModules;
        }
        moduleSelectAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps modules whose full name contains the key as a case-sensitive substring, for example
     * "Demo/welcome" matches "come" but not "Come".
     */
    private List<String> filterBySearchKey(String key) {
        List<String> filteredList = new ArrayList<>();

        if (picassoModules == null || picassoModules.size() == 0) {
            return filteredList;
        }
        for (String module : picassoModules) {
            if (module.contains(key)) {
                filteredList.add(module);
            }
        }
        return filteredList;
    }

    public void addNewModule(String module) {
        SharedPreferences sharedPreferences;
        SharedPreferences.Editor editor;
        BridgeHandler bridgeHandler = ShieldEnvironment.instance.getBridgeHandler();
        // Needs a bridge handler set in the shield environment and an attached fragment for
        // getContext.
        sharedPreferences = bridgeHandler.getSharedPreferences(getContext().getApplicationContext(), "com.dianping.picassomodule.settings");
        String modulesString = sharedPreferences.getString("picasso_modules_playground_modules", "");
        List<String> modules = new ArrayList<String>();
        if (!TextUtils.isEmpty(modulesString)) {
            // Stored as one comma-joined string, so "a,b" becomes the list [a, b].
            modules.addAll(Arrays.asList(modulesString.split(",")));
        }
        // Skips duplicates, so adding "b" to "a,b" leaves it unchanged, while adding "c" stores
        // "a,b,c".
        if (!modules.contains(module)) {
            modules.add(module);
        }
        editor = sharedPreferences.edit();
        editor.putString("picasso_modules_playground_modules", listToString(modules, ','));
        // apply writes asynchronously, and the back navigation that follows does not wait for it.
        editor.apply();
    }

    /**
     * Appends a separator after each item and then trims the last character, so [a, b] builds
     * "a,b," and returns "a,b", while an empty or null list gives "".
     */
    private String listToString(List<String> list, char separator) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();

        for (String item : list) {
            stringBuilder.append(item);
            stringBuilder.append(separator);
        }

        return stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1);
    }

    class ModuleSelectAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;

        public ModuleSelectAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return listSelectModules.size();
        }

        @Override
        public Object getItem(int i) {
            return listSelectModules.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convert, ViewGroup parent) {

            View v;
            ViewHolder holder;
            if (convert == null) {
                holder = new ViewHolder();
                // Inflated without a parent, so the row's root layout parameters from the XML are
                // not applied.
                v = inflater.inflate(Paladin.layout(R.layout.pm_module_select_item), null);
                holder.nameView = (TextView) v.findViewById(R.id.module_name);
                v.setTag(holder);
            } else {
                v = convert;
                holder = (ViewHolder) v.getTag();
            }

            // Only the part between the first and second slash is displayed, so "Demo/welcome"
            // shows "welcome" and "a/b/c" shows "b".
            if (listSelectModules.get(position).contains("/")) {
                holder.nameView.setText(listSelectModules.get(position).split("/")[1]);
            } else {
                holder.nameView.setText(listSelectModules.get(position));
            }

            // The listener is set again on every getView, because recycled rows must point at
            // their new position.
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The full name, including any prefix before the slash, is what gets stored.
                    addNewModule((String) getItem(position));
                    getActivity().onBackPressed();
                }
            });
            return v;
        }

    }

    class ViewHolder {
        public TextView nameView;
    }
}
