/*
 * Shows a bottom-anchored dialog with up to three linked wheels for picking a path through nested
 * JSON options, where each option is an object with "value", "text" and optional "children".
 * setData fills the first wheel, and CascadeChangeListener rebuilds the wheels below whenever a
 * wheel moves, using the chosen item's "children" as the next wheel's list. Lower wheels get a
 * leading placeholder entry with value "-1", and setupWheel preselects entries that match
 * selectedValues by level. getSelectedValues reads each wheel's current item back through its
 * CascadeTextAdapter and leaves out placeholders.
 */
package com.dianping.base.web.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.dianping.base.widget.wheel.adapter.AbstractWheelTextAdapter;
import com.dianping.base.widget.wheel.widget.OnWheelChangedListener;
import com.dianping.base.widget.wheel.widget.WheelView;
import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CascadePickerDialog extends Dialog {

    static {
        b.a("a15a2d216bf1e8371adf26410f2ab1d0");
    }

    private Context context;
    private View contentView;

    private View buttonsLayout;
    private Button cancelButton;
    private Button confirmButton;

    private WheelView wheelViews[];
    private JSONArray primaryData;
    /**
     * Preselected value strings indexed by wheel level. They are checked again each time a level
     * is rebuilt, so a rebuilt lower wheel jumps to the matching entry if its new list has one.
     */
    private JSONArray selectedValues;
    /**
     * Shared entry placed at the top of wheels 1 and 2. Its value "-1" is the marker
     * getSelectedValues uses to skip a level where no choice was made.
     */
    private final JSONObject placeholderItem;

    public CascadePickerDialog(Context context) {
        super(context, R.style.DialogTheme_Pop);
        this.context = context;
        // 初始化placeholder item
        placeholderItem = new JSONObject();
        try {
            placeholderItem.put("value", "-1");
            placeholderItem.put("text", "请选择");
        } catch (JSONException e) {
        }
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(b.a(R.layout.cascade_pop_layout), null);
        contentView.setMinimumWidth(10000);
        buttonsLayout = contentView.findViewById(R.id.buttons_layout);
        cancelButton = (Button) buttonsLayout.findViewById(R.id.cancel);
        confirmButton = (Button) buttonsLayout.findViewById(R.id.confirm);

        // Fixed at three levels. setupWheel indexes this array directly, so a level above 2 throws
        // ArrayIndexOutOfBoundsException.
        wheelViews = new WheelView[3];
        wheelViews[0] = (WheelView) contentView.findViewById(R.id.wheel1);
        wheelViews[1] = (WheelView) contentView.findViewById(R.id.wheel2);
        wheelViews[2] = (WheelView) contentView.findViewById(R.id.wheel3);

        wheelViews[0].addChangingListener(new CascadeChangeListener());
        wheelViews[1].addChangingListener(new CascadeChangeListener());
        wheelViews[2].addChangingListener(new CascadeChangeListener());

        // The third wheel starts hidden, but setupWheel(2, ...) still gives it an adapter and
        // getSelectedValues still reads it.
        wheelViews[2].setVisibility(View.GONE);

        setContentView(contentView);
    }

    /**
     * Fills only wheel 0 directly. Lower wheels are filled through CascadeChangeListener when
     * wheel positions change. selectedValues is stored before setupWheel runs because setupWheel
     * reads it.
     */
    public CascadePickerDialog setData(JSONArray primaryData, JSONArray selectedValues) {
        this.primaryData = primaryData;
        this.selectedValues = selectedValues;
        setupWheel(0, primaryData);
        return this;
    }

    /**
     * 根据数据初始化wheel
     */
    public void setupWheel(int level, JSONArray childrenData) {
        /**
         * 非第一列,自动添加placeholder
         */
        if (childrenData != null && childrenData.length() > 0 && level != 0) {
            // Prepends the placeholder by copying into a new array, leaving the caller's array
            // unchanged. A list whose first value is already "-1" is taken as already padded, so
            // the same list never gets two placeholders. For example, [{value:"10"},{value:"11"}]
            // becomes [placeholder, 10, 11].
            try {
                JSONObject firstItem = childrenData.optJSONObject(0);
                if(firstItem != null && !"-1".equals(firstItem.optString("value"))) {
                    JSONArray tmpArray = new JSONArray();
                    tmpArray.put(0, placeholderItem);
                    for(int i = 0; i < childrenData.length(); i++) {
                        tmpArray.put(i + 1, childrenData.optJSONObject(i));
                    }
                    childrenData = tmpArray;
                }
            } catch (JSONException e) {
            }
        }
        wheelViews[level].setViewAdapter(new CascadeTextAdapter(context, childrenData));
        boolean hasSetDefaultValue = false;
        // Looks for the entry whose value equals selectedValues[level]. With selectedValues
        // ["1","11"] and the padded list above, level 1 matches "11" at index 2. A null list, a
        // missing level or no match falls back to index 0, which for levels 1 and 2 is the
        // placeholder.
        if (childrenData != null && selectedValues != null && selectedValues.length() > level) {
            for (int i = 0; i < childrenData.length(); i++) {
                String value = childrenData.optJSONObject(i).optString("value");
                if (selectedValues.optString(level).equals(value)) {
                    wheelViews[level].setCurrentItem(i);
                    hasSetDefaultValue = true;
                    break;
                }
            }
        }
        if(!hasSetDefaultValue) {
            wheelViews[level].setCurrentItem(0);
        }
    }

    /**
     * 设置 Confirm按钮，文本为空时不做处理
     * @param text 文本
     * @param onClickListener 点击回调
     */
    public CascadePickerDialog setConfirmButton(CharSequence text, View.OnClickListener onClickListener) {
        // An empty or null text leaves the button as it was. A null listener keeps any listener
        // set earlier.
        if (!TextUtils.isEmpty(text)) {
            confirmButton.setText(text);
            confirmButton.setVisibility(View.VISIBLE);
            buttonsLayout.setVisibility(View.VISIBLE);
            if (onClickListener != null) {
                confirmButton.setOnClickListener(onClickListener);
            }
        }
        return this;
    }

    /**
     * 设置 Cancel 按钮，文本为空时不做处理
     * @param text 文本
     * @param onClickListener 点击回调
     */
    public CascadePickerDialog setCancelButton(CharSequence text, View.OnClickListener onClickListener) {
        // Follows the same rules as setConfirmButton: empty text changes nothing and a null
        // listener keeps the earlier one.
        if (!TextUtils.isEmpty(text)) {
            cancelButton.setText(text);
            cancelButton.setVisibility(View.VISIBLE);
            buttonsLayout.setVisibility(View.VISIBLE);
            if (onClickListener != null) {
                cancelButton.setOnClickListener(onClickListener);
            }
        }

        return this;
    }

    @Override
    public void show() {
        // set content view at the bottom of screen
        Window window = getWindow();
        // Anchors the window to the bottom edge before showing and lets a tap outside the dialog
        // dismiss it.
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        onWindowAttributesChanged(params);


        setCanceledOnTouchOutside(true);
        // showing the dialog
        super.show();
    }

    /**
     * 获取选择的值：数组
     */
    public JSONArray getSelectedValues() {
        // Builds one {value, text} object per wheel from top to bottom, so the result has zero to
        // three entries. Placeholder or missing items are skipped, and a failure on one wheel
        // drops only that wheel's entry.
        JSONArray value = new JSONArray();

        for(WheelView wheelView : wheelViews) {
            if (wheelView.getViewAdapter() != null) {
                try {
                    JSONObject item = ((CascadeTextAdapter) wheelView.getViewAdapter()).getJsonItem(wheelView.getCurrentItem());
                    if(item != null && !"-1".equals(item.opt("value"))) {
                        JSONObject tmp = new JSONObject();
                        tmp.put("value", item.optString("value"));
                        tmp.put("text", item.optString("text"));
                        value.put(tmp);
                    }
                } catch (Exception e) {
                }
            }
        }
        return value;
    }

    /**
     * 级联选择监听
     */
    class CascadeChangeListener implements OnWheelChangedListener {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // A change on wheel 0 rebuilds wheel 1 from the new item's "children", then rebuilds
            // wheel 2 from whatever wheel 1 now shows, so both lower levels stay consistent. If
            // wheel 1 shows the placeholder, which has no "children", wheel 2 gets null and shows
            // no items.
            if (wheel == wheelViews[0]) { //设置第二列
                JSONArray options = ((CascadeTextAdapter) wheelViews[0].getViewAdapter()).getJsonItem(newValue).optJSONArray("children");
                setupWheel(1, options);
                JSONObject secondItem = options == null ? null : ((CascadeTextAdapter) wheelViews[1].getViewAdapter()).getJsonItem(wheelViews[1].getCurrentItem());
                setupWheel(2, secondItem == null ? null : secondItem.optJSONArray("children"));
            } else if (wheel == wheelViews[1]) { // 设置第三列
                JSONArray options = ((CascadeTextAdapter) wheelViews[1].getViewAdapter()).getJsonItem(newValue).optJSONArray("children");
                setupWheel(2, options);
            }
        }
    }

    /**
     * wheelview数据适配器
     */
    class CascadeTextAdapter extends AbstractWheelTextAdapter {

        JSONArray items;

        public CascadeTextAdapter(Context context, JSONArray items) {
            super(context, b.a(R.layout.cascade_text), android.R.id.text1);
            this.items = items;
        }

        public JSONObject getJsonItem(int index) {
            return items.optJSONObject(index);
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items.optJSONObject(index).optString("text");
        }

        @Override
        public int getItemsCount() {
            // A null list reports zero items, which is how null children from setupWheel produce
            // an empty wheel.
            if (items != null) {
                return items.length();
            }
            return 0;
        }

    }

}
