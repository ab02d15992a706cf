/*
 * A list screen for the playground's stored settings, read and written through
 * DMPlaygroundFragment's static helpers, the same ones the playground page reads. onCreateView
 * wraps the shared items list in an adapter and fills it through updateInfo. addNewItem either
 * asks the host activity to open the module list, or takes a key=value line, merges it into the
 * stored JSON, saves it and refills the list.
 */
package com.dianping.shield.dynamic.playground;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A playground setting screen: the modules the playground shows (type 2, added from the module
 * list the screen launches) or its white board values (type 1, added here as key=value).
 */
public class DMPlaygroundSettingFragment extends Fragment {

    /**
     * Kept in the "type" argument. Any value other than 1 acts as the modules screen, since
     * getType and addNewItem only test for TYPE_WHITE_BOARD.
     */
    public static final int TYPE_WHITE_BOARD = 1;
    public static final int TYPE_MODULES = 2;

    /** The screen that opens the list of modules to add. */
    public interface PicassoListLauncher {
        void gotoPicassoList();
    }

    /**
     * The adapter is built over this list itself, so updateInfo refills it in place and then
     * notifies the adapter.
     */
    private final ArrayList<String> items = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    public static DMPlaygroundSettingFragment newInstance(int type) {
        DMPlaygroundSettingFragment fragment = new DMPlaygroundSettingFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    private int getType() {
        return getArguments() == null ? TYPE_MODULES : getArguments().getInt("type", TYPE_MODULES);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        listView.setBackgroundColor(Color.WHITE);
        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items);
        listView.setAdapter(adapter);
        updateInfo();
        return listView;
    }

    /** Shows the settings as they are now. */
    public void updateInfo() {
        // Reading the settings needs a context, so a detached fragment shows nothing.
        if (getContext() == null) {
            return;
        }
        items.clear();
        if (getType() == TYPE_WHITE_BOARD) {
            JSONObject values = DMPlaygroundFragment.whiteBoard(getContext());
            Iterator<String> keys = values.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                items.add(key + "=" + values.optString(key));
            }
        } else {
            items.addAll(DMPlaygroundFragment.modules(getContext()));
        }
        // The adapter is null until onCreateView; there the list is filled before the adapter is
        // shown, so nothing is lost.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Adds a setting: a module from the module list, or a white board value typed as key=value. */
    public void addNewItem() {
        if (getType() != TYPE_WHITE_BOARD) {
            if (getActivity() instanceof PicassoListLauncher) {
                ((PicassoListLauncher) getActivity()).gotoPicassoList();
            }
            return;
        }
        final EditText input = new EditText(getContext());
        input.setHint("key=value");
        new AlertDialog.Builder(getContext()).setView(input)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addWhiteBoardValue(input.getText().toString());
                    }
                }).setNegativeButton("取消", null).show();
    }

    private void addWhiteBoardValue(String entry) {
        int split = entry.indexOf('=');
        // A split of 0 or less drops entries with no '=' or with an empty key: "=x" gives 0.
        // "a=b=c" stores key a with value "b=c", since only the first '=' splits.
        if (split <= 0) {
            return;
        }
        JSONObject values = DMPlaygroundFragment.whiteBoard(getContext());
        try {
            values.put(entry.substring(0, split).trim(), entry.substring(split + 1).trim());
        } catch (JSONException e) {
            return;
        }
        // apply updates the in-memory settings at once and writes the disk later, so the
        // updateInfo below already reads the new value.
        DMPlaygroundFragment.settings(getContext()).edit().putString(DMPlaygroundFragment.WHITE_BOARD, values.toString()).apply();
        updateInfo();
    }
}
