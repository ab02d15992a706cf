/*
 * Full-screen popup that lists customers from a DPObject so the hosting bill activity can pick
 * one. Tapping a row sets hasSelected, hands the row to the activity's onSelectedCustomer, then
 * dismisses with fade and slide-out animations. Any other dismissal, such as the cancel button,
 * closes the popup at once and finishes the activity. Callers construct it and then call show,
 * which starts the entrance animations before displaying the window.
 */
package com.dianping.merchant.t.bill.home;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.base.widget.TableView;
import com.dianping.dppos.R;
import com.dianping.merchant.t.bill.newbill.NewBillActivity;
import com.dianping.widget.view.BaseDPAdapter;
import com.meituan.android.paladin.b;

public class SelectCustomerPop extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener, TableView.OnItemClickListener {

	/**
	 * The host activity, used to load animations, to anchor the window, to receive the selection
	 * and to finish when nothing was chosen.
	 */
	private NewBillActivity context;
	private View view_bg;
	private View vg_content;
	private TableView table_view;
	/**
	 * Set only by a row tap; dismiss reads it to decide between animating out and finishing the
	 * host activity.
	 */
	private boolean hasSelected;

	static {
		b.a("992ae8b043280a2e7043910dd61dadfe");
	}

	public SelectCustomerPop(NewBillActivity context, DPObject dataList) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(b.a(R.layout.pop_bill_selecte_customer), null);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setContentView(view);
		this.setOutsideTouchable(false);
		this.setFocusable(true);
		// A background drawable is set so the focusable window handles the back key, which calls
		// dismiss and so goes through the override below.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setOnDismissListener(this);
		initView(view, dataList);
	}

	private void initView(View view, DPObject dataList) {		
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		view_bg = view.findViewById(R.id.view_bg);
		vg_content = view.findViewById(R.id.vg_content);

		table_view = (TableView) view.findViewById(R.id.table_view);
		MyAdapter adapter = new MyAdapter(true);
		// The whole list is appended once here with no error text; because loadNextData is empty,
		// no further rows are ever loaded.
		adapter.appendList(dataList,null) ;
		table_view.setAdapter(adapter);
		table_view.setOnItemClickListener(this);
	}
	
	public void show() {
		view_bg.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pop_fade_in));
		vg_content.startAnimation(AnimationUtils.loadAnimation(context, R.anim.translate_bottom_in));
		// Anchored to the activity's decor view and centred; with match-parent width and height it
		// covers the whole window.
		super.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
	
	@Override
	public void dismiss() {
		// 如果还未选中, finish
		if (!hasSelected) {
			super.dismiss();
			context.finish();
		} else {
			// After a selection the popup stays visible until the fade-out ends, while the content
			// slides out at the same time; the real dismiss runs in onAnimationEnd.
			Animation fadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.pop_fade_out);
			fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Calls PopupWindow's own dismiss, because calling dismiss here would re-enter
					// this override.
					SelectCustomerPop.super.dismiss();
				}
			});
			view_bg.startAnimation(fadeOutAnim);
			vg_content.startAnimation(AnimationUtils.loadAnimation(context, R.anim.translate_bottom_out));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_cancel:
			dismiss();
			break;

		default:
			break;
		}
	}

	@Override
	public void onDismiss() {
	}
	
	@Override
	public void onItemClick(TableView parent, View view, int pos, long id) {
		// Must be set before the dismiss call below so that dismiss takes the animated path
		// instead of finishing the activity.
		hasSelected = true;
		DPObject item = (DPObject) parent.getAdapter().getItem(pos);
		context.onSelectedCustomer(item);
		dismiss();
	}
	
	class MyAdapter extends BaseDPAdapter{

		public MyAdapter(boolean keepLast) {
			super(keepLast);
		}

		@Override
		public void loadNextData(int paramInt) {
		}

		@Override
		public View getDPItemView(int position, View convertView, ViewGroup parent) {
			DPObject item = (DPObject) getItem(position);
			// A new TextView is built for every row, and convertView is never reused.
			TextView textView = new TextView(DPApplication.instance());
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setTextColor(Color.BLACK);
			textView.setBackgroundColor(Color.WHITE);
			textView.setClickable(true);
			textView.setBackgroundResource(b.a(R.drawable.table_view_item));
			// Padding is 5dp horizontally and 15dp vertically, converted to pixels; at density 2.0
			// that gives 10px and 30px, truncated by the int cast.
			int padding_h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
					DPApplication.instance().getResources().getDisplayMetrics());
			int padding_v = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
					DPApplication.instance().getResources().getDisplayMetrics());
			textView.setPadding(padding_h, padding_v, padding_h, padding_v);
			textView.setGravity(Gravity.CENTER);
			ViewGroup.LayoutParams lp = null;
			if (textView.getLayoutParams() == null) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			} 
			textView.setText(item.getString("CustomerName"));
			return textView;
		}

		
	}

}
