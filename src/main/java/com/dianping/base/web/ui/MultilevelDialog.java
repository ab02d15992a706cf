/*
 * Shows a bottom dialog with up to three linked wheels for a cascading choice from nested JSON,
 * where each item has "value", "text" and optional "children". setData fills the first wheel. Each
 * change listener refills the lower wheels from the chosen item's children. Every lower level gets
 * a "-1" placeholder entry at position 0. getSelectValue reads each wheel's current item in level
 * order and skips placeholders. A button and the button row are shown only once non-empty text is
 * given for it.
 */
package com.dianping.base.web.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 * implementation of cascade (multilevel / multiclass)
 */
public class MultilevelDialog extends Dialog {
    private Context mContext;
    /**
     * Index equals cascade depth: 0 is the top level, 1 the children of the chosen top item, 2
     * their children.
     */
    private WheelView[] wheels;
    private View rootLayout;
    private View buttonLayout;
    private Button cancelButton;
    private Button confirmButton;
    private JSONArray jsonDatas;
    /**
     * Per-level default values, compared as strings against each item's "value" at the same index.
     */
    private JSONArray defaultValues;
    /**
     * One shared placeholder object, inserted at position 0 of every lower-level list that lacks
     * one.
     */
    private final JSONObject nullJson;

    static {
        b.a("a15a2d216bf1e8371adf26410f2ab1d0");
    }

    public MultilevelDialog(Context context) {
        super(context, R.style.DialogTheme_Pop);
        this.mContext = context;
        nullJson = new JSONObject();

        try {
            nullJson.put("value", "-1");
            nullJson.put("text", "请选择");
        } catch (JSONException e) {

        }
        // init runs after nullJson is built, although the placeholder is only read later by
        // initWheel.
        init();

    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootLayout = inflater.inflate(b.a(R.layout.cascade_pop_layout), null);
        // Requests a width far beyond any screen, so the dialog window's own width is what limits
        // the layout.
        rootLayout.setMinimumWidth(10000);
        buttonLayout = rootLayout.findViewById(R.id.buttons_layout);
        cancelButton = (Button) buttonLayout.findViewById(R.id.cancel);
        confirmButton = (Button) buttonLayout.findViewById(R.id.confirm);

        wheels = new WheelView[3];
        wheels[0] = (WheelView) rootLayout.findViewById(R.id.wheel1);
        wheels[1] = (WheelView) rootLayout.findViewById(R.id.wheel2);
        wheels[2] = (WheelView) rootLayout.findViewById(R.id.wheel3);

        // Each wheel gets its own listener, which decides what to refill by checking which wheel
        // fired.
        wheels[0].addChangingListener(new WheelChangedListener());
        wheels[1].addChangingListener(new WheelChangedListener());
        wheels[2].addChangingListener(new WheelChangedListener());
        // The third wheel starts hidden, but initWheel(2, ...) still gives it an adapter, so
        // getSelectValue can read it.
        wheels[2].setVisibility(View.GONE);

        setContentView(rootLayout);
    }

    /**
     *  wheel各列表数据，第一级为0，依次递增，可以只设置部分wheel
     *
     * @param jsonDatas 各级列表JSONArray
     * @param defaultValues 默认选中的节点数据值
     */
    public MultilevelDialog setData(JSONArray jsonDatas, JSONArray defaultValues) {
        this.jsonDatas = jsonDatas;
        this.defaultValues = defaultValues;
        // Only level 0 is filled here; levels 1 and 2 are filled only through
        // WheelChangedListener.
        initWheel(0, jsonDatas);
        return this;
    }

    /**
     * Installs data on one wheel and selects the default. For example, defaults ["10","21"] with
     * level-1 data [{value:"20"},{value:"21"}] give [placeholder,20,21], and position 2 is
     * selected.
     */
    public void initWheel(int index, JSONArray data) {
        JSONArray jsonData = data;
        try {
            // Level 0 never gets a placeholder. Null or empty data is left as is and yields an
            // adapter with zero items.
            if(data != null && data.length() > 0 && index != 0) {
                JSONObject firstItem = data.optJSONObject(0);
                if(firstItem != null && !"-1".equals(firstItem.optString("value"))) {
                    JSONArray tmpData = new JSONArray();
                    // If a put throws, the catch leaves jsonData as the original data without a
                    // placeholder.
                    tmpData.put(0, nullJson);
                    for(int i = 0; i < data.length(); i++) {
                        tmpData.put(i + 1, data.optJSONObject(i));
                    }
                    jsonData = tmpData;
                }
            }
        } catch(JSONException je) {

        }

        wheels[index].setViewAdapter(new Adapter(mContext, jsonData));
        boolean exist = false;
        // The search runs only when a default exists for this level. The first item whose "value"
        // string matches wins.
        if(defaultValues != null && defaultValues.length() > index && jsonData != null) {
            for(int i=0; i<jsonData.length(); i++) {
                JSONObject item = jsonData.optJSONObject(i);
                if(defaultValues.optString(index).equals(item.optString("value"))) {
                    wheels[index].setCurrentItem(i);
                    exist = true;
                    break;
                }
            }
        }
        // With no match, position 0 is selected, which on lower levels is the placeholder.
        if(!exist) {
            wheels[index].setCurrentItem(0);
        }
    }

    /**
     * Empty or null text leaves the button untouched. A null listener keeps any earlier click
     * handler.
     */
    public MultilevelDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        if(!TextUtils.isEmpty(text)) {
            confirmButton.setText(text);
            confirmButton.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);
            if(listener != null) {
                confirmButton.setOnClickListener(listener);
            }
        }
        return this;
    }

    public MultilevelDialog setNegativeButton(CharSequence text, View.OnClickListener listener){
        if(!TextUtils.isEmpty(text)) {
            cancelButton.setText(text);
            cancelButton.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);
            if(listener != null) {
                cancelButton.setOnClickListener(listener);
            }
        }
        return this;
    }


    @Override
    public void show() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Gravity is applied before super.show so the dialog first appears anchored to the bottom.
        params.gravity = Gravity.BOTTOM;
        onWindowAttributesChanged(params);
        setCanceledOnTouchOutside(true);
        super.show();
    }

    /**
     * Returns one {value,text} object per level with a real selection, for example
     * [{"value":"10","text":…},{"value":"21","text":…}]. Wheels without an adapter are skipped.
     * Any exception, such as on an empty wheel, drops that level.
     */
    public JSONArray getSelectValue() {
        JSONArray json = new JSONArray();
        for(WheelView wheelView : wheels) {
            if(wheelView.getViewAdapter() != null) {
                try {
                    JSONObject item = ((Adapter)wheelView.getViewAdapter()).getItem(wheelView.getCurrentItem());
                    // Only the string "-1" marks a placeholder here, matching nullJson's value.
                    if(item != null && !"-1".equals(item.opt("value"))) {
                        JSONObject selectedJson = new JSONObject();
                        selectedJson.put("value", item.optString("value"));
                        selectedJson.put("text", item.optString("text"));
                        json.put(selectedJson);
                    }
                } catch (Exception e) {

                }
            }
        }
        return json;
    }

    /**
     * Wheel changed listener
     */
    class WheelChangedListener implements OnWheelChangedListener {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // A top-level change reloads level 1 from the new item's children, then reloads level
            // 2 from whichever level-1 item is now current. With no default, that is the
            // placeholder, which has no children, so level 2 becomes empty.
            if(wheel == wheels[0]) {
                Adapter adapter = (Adapter)wheels[0].getViewAdapter();
                JSONObject item = adapter.getItem(newValue);
                JSONArray children = item.optJSONArray("children");
                initWheel(1, children);
                // Without children, level 1 is empty and level 2 is reset with null data as well.
                JSONObject secondItem = children == null ? null : ((Adapter)wheels[1].getViewAdapter()).getItem(wheels[1].getCurrentItem());
                initWheel(2, secondItem == null ? null : secondItem.optJSONArray("children"));
            } else if(wheel == wheels[1]) {
                Adapter adapter = (Adapter)wheels[1].getViewAdapter();
                JSONObject item = adapter.getItem(newValue);
                JSONArray children = item.optJSONArray("children");
                initWheel(2, children);
            }
        }
    }

    /**
     * Exposes a JSONArray to the wheel; null data counts as zero items.
     */
    class Adapter extends AbstractWheelTextAdapter {

        JSONArray data;

        public Adapter(Context context, JSONArray data) {
            super(context, b.a(R.layout.cascade_text), android.R.id.text1);
            this.data = data;
        }

        @Override
        public int getItemsCount() {
            return data != null? data.length() : 0;
        }

        public JSONObject getItem(int index) {
            // optJSONObject returns null for positions that hold no object or lie out of range.
            return data.optJSONObject(index);
        }

        @Override
        protected CharSequence getItemText(int index) {
            JSONObject json = data.optJSONObject(index);
            // Each row shows the item's "text", or an empty string if the key is missing.
            return json.optString("text");
        }

    }
}
