/*
 * Title bar whose title area is a centered horizontal pair of a text label and a downward arrow
 * icon, built by the createTitleContentView override in place of the base bar's own content.
 */
package com.dianping.merchant.t.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.zeus.widget.BaseTitleBar;

import org.json.JSONObject;

public class BillTitleBar extends BaseTitleBar {
	
	public BillTitleBar(Context context) {
		super(context);
	}

	public BillTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public DefaultTextView createTitleContentView() {
		return new DefaultTextView(getContext());
	}

	/**
	 * The title text is held in the TextView, so the setter and getter both go to it. The reported
	 * width is the view's current width, which stays 0 until it has been laid out. Any parameters
	 * passed to setTitleContentParams are ignored.
	 */
	private class DefaultTextView extends LinearLayout implements ITitleContent {

		TextView tv;
		ImageView iv;
		public DefaultTextView(Context context) {
			super(context);
			initView(context);
		}
		
		void initView(Context context){
			tv = new TextView(context);
			iv = new ImageView(context);
			tv.setText("团购账单");
			tv.setTextSize(18);
			iv.setImageResource(R.drawable.ic_arrow_down_black);
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER);
			addView(tv);
			addView(iv);
		}
		@Override
		public void setTitleText(String text) {
			tv.setText(text);
		}

		@Override
		public String getTitleText() {
			return tv.getText().toString();
		}

		@Override
		public int getCalculatedWidth() {
			return getWidth();
		}

		@Override
		public void setTitleContentParams(JSONObject paramJson) {
		}
		
	}
}
