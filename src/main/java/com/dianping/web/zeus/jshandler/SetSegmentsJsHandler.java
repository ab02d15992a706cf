/*
 * Turns a "segments" array from the script's arguments into a row of tappable segments and puts
 * that row in place of the host page's title bar. exec swaps in a SegmentsTitleBar, whose content
 * view builds one inflated item per array entry as it is constructed. A tap reports the entry's
 * "index" back to the script and moves the selection. The shared current_selected_item field
 * records the last tapped view, and after layout the other segments are resized to the width of
 * the longest label.
 */
package com.dianping.web.zeus.jshandler;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dianping.dppos.R;
import com.dianping.widget.view.NovaTextView;
import com.dianping.zeus.js.JsHost;
import com.dianping.zeus.js.jshandler.BaseJsHandler;
import com.dianping.zeus.ui.ZeusFragment;
import com.dianping.zeus.widget.BaseTitleBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetSegmentsJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        setSegments();
    }

    /**
     * The title bar is swapped only when the host is a ZeusFragment; for any other host nothing
     * happens and no callback is sent.
     */
    private void setSegments(){
        JsHost jsHost = jsHost();
        if(jsHost instanceof ZeusFragment) {
            ((ZeusFragment) jsHost).replaceTitleBar(new SegmentsTitleBar(jsHost.getContext()));
        }
    }

    /**
     * Last segment view the user tapped. It starts null, so the first tap on any segment, even the
     * pre-selected first one, still sends a callback.
     */
    private View current_selected_item;

    class SegmentsTitleBar extends BaseTitleBar{

        public SegmentsTitleBar(Context context) {
            super(context);
        }

        @Override
        public ITitleContent createTitleContentView() {
            return new SegmentsTitleBarContent(getContext());
        }

        /**
         * Built when the bar asks for its content, so the segments are read from the arguments of
         * the same call that created the bar.
         */
        class SegmentsTitleBarContent extends LinearLayout implements ITitleContent{
            public SegmentsTitleBarContent(Context context) {
                super(context);
                init();
            }

            private void init(){
                setOrientation(LinearLayout.HORIZONTAL);
                setGravity(Gravity.CENTER);

                JSONObject bodyJson = jsBean().argsJson;
                JSONArray ja = bodyJson.optJSONArray("segments");
                // A missing or non-array "segments" value leaves the row empty.
                if (ja == null) {
                    return;
                }

                // Tracks the entry with the longest label; its measured width later sets the width
                // of every other segment.
                int balance_id = 0;
                String segment_name_balance = "";
                for(int i = 0; i < ja.length(); ++i){
                    try {
                        JSONObject jsonObject = ja.getJSONObject(i);

                        final String segment_name = jsonObject.optString("segment");
                        final int index = jsonObject.optInt("index");

                        // The comparison is strict, so on a tie the earlier entry wins: for labels
                        // "A", "BBB", "CCC" the balance_id stays 1.
                        if ( segment_name_balance.length() < segment_name.length()) {
                            segment_name_balance = segment_name;
                            balance_id = i;
                        }

                        final View item;
                        // The first entry gets the left-end layout and starts selected, the last
                        // gets the right-end layout, and the rest get the middle one. A single
                        // entry takes the left layout only.
                        if (i == 0) {
                            item = LayoutInflater.from(getContext()).inflate(R.layout.title_segment_item_left, null);
                            item.setSelected(true);
                        } else if (i == ja.length() - 1) {
                            item = LayoutInflater.from(getContext()).inflate(R.layout.title_segment_item_right, null);
                        } else {
                            item = LayoutInflater.from(getContext()).inflate(R.layout.title_segment_item_middle, null);
                        }
                        NovaTextView tv = (NovaTextView) item.findViewById(R.id.tv);
                        tv.setText(segment_name);
                        item.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Repeated taps on the segment that is already selected are
                                // ignored, so the script gets one callback per change.
                                if(current_selected_item != v){
                                    current_selected_item = v;

                                    v.setSelected(true);

                                    JSONObject data = new JSONObject();
                                    try {
                                        // The index goes back as a string, so "index": 3 is
                                        // reported as "3"; a missing index defaults to 0 through
                                        // optInt.
                                        data.put("index", "" + index);
                                        jsCallback(data);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // Clears the selected state on every sibling so that only the
                                    // tapped segment stays highlighted.
                                    for(int k = 0; k < getChildCount(); ++k){
                                        if(getChildAt(k) != v)
                                            getChildAt(k).setSelected(false);
                                    }

                                }
                            }
                        });
                        // The item was inflated with no parent and so has no layout params;
                        // addView gives it default ones, which is why the params are read only
                        // after this call.
                        addView(item);

                        ViewGroup.LayoutParams p = item.getLayoutParams();
                        // 35 dp is converted to pixels for the screen; at a density of 2.0 that is
                        // 70 px.
                        p.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getContext().getResources().getDisplayMetrics());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                // Give every other segment the measured width of the longest one
                if(getChildCount() > 0){
                    final View item = getChildAt(balance_id);
                    final int finalBalance_id = balance_id;
                    // The longest segment is measured by hand at the same 35 dp fixed height so
                    // that it has a measured width before it is first laid out.
                    int width = MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, MeasureSpec.AT_MOST);
                    int height = MeasureSpec.makeMeasureSpec((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getContext().getResources().getDisplayMetrics()), MeasureSpec.EXACTLY);
                    item.measure(width, height);

                    // Posted so that the widths are copied after the current setup pass, reading
                    // the measured width from the longest item.
                    item.post(new Runnable() {
                        @Override
                        public void run() {
                            int width = item.getMeasuredWidth();
                            for(int i = 0; i < getChildCount(); ++i){
                                if(i != finalBalance_id){
                                    View v = getChildAt(i);
                                    ViewGroup.LayoutParams p = v.getLayoutParams();
                                     p.width = width;
                                }
                            }
                        }
                    });
                }
            }

            /**
             * The title-content interface methods are left empty: the segments ignore title text,
             * report no title and a calculated width of 0.
             */
            @Override
            public void setTitleText(String text) {

            }

            @Override
            public String getTitleText() {
                return null;
            }

            @Override
            public int getCalculatedWidth() {
                return 0;
            }

            @Override
            public void setTitleContentParams(JSONObject data) {

            }
        }

    }

}
