/*
 * Shows a group name above one check box per function and rebuilds the boxes on each setData call.
 * boxes and functionIds are parallel lists, so getPrivileges walks them together to collect the
 * ids of ticked boxes. Initial ticks come from each function's HasFunction flag, or from
 * membership in a comma-joined id string when one is given.
 */
package com.dianping.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One module's functions as check boxes under the module's name; getPrivileges gives the ticked
 * functions' ids, comma-joined.
 */
public class PrivilegeGroupView extends LinearLayout {

    private final TextView nameView;
    /**
     * Has the same order and length as functionIds. setData clears and fills both lists together.
     */
    private final List<CheckBox> boxes = new ArrayList<>();
    private final List<Integer> functionIds = new ArrayList<>();
    private String groupName;

    public PrivilegeGroupView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        nameView = new TextView(context);
        addView(nameView);
    }

    public void setGroupName(String name) {
        groupName = name;
        nameView.setText(name);
    }

    public String groupName() {
        return groupName;
    }

    /** The functions, ticked where the account has them (HasFunction). */
    public void setData(DPObject[] functions) {
        setData(functions, null);
    }

    /** The functions, ticked where their id is among the comma-joined ids. */
    public void setData(DPObject[] functions, String checkedIds) {
        // Each comma-separated piece is matched by exact string equality. "3,5" ticks functions 3
        // and 5, but a piece with spaces around it matches nothing.
        List<String> checked = checkedIds == null ? null : Arrays.asList(checkedIds.split(","));
        for (CheckBox box : boxes) {
            // Removes only the boxes added earlier, so the name view stays as the first child.
            removeView(box);
        }
        boxes.clear();
        functionIds.clear();
        // A null array leaves just the name, and getPrivileges then returns an empty string.
        if (functions == null) {
            return;
        }
        for (DPObject function : functions) {
            int id = function.getInt("FunctionId");
            CheckBox box = new CheckBox(getContext());
            box.setText(function.getString("FunctionName"));
            // Null checkedIds falls back to HasFunction. Any non-null string, even an empty one,
            // overrides every flag.
            box.setChecked(checked == null ? function.getBoolean("HasFunction") : checked.contains(String.valueOf(id)));
            addView(box);
            boxes.add(box);
            functionIds.add(id);
        }
    }

    public String getPrivileges() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < boxes.size(); i++) {
            if (boxes.get(i).isChecked()) {
                ids.add(String.valueOf(functionIds.get(i)));
            }
        }
        // Joins the ids in display order, so ticks on 3 and 7 give "3,7" and no ticks give an
        // empty string.
        return TextUtils.join(",", ids);
    }
}
