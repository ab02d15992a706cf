/*
 * Shows a full-screen, focusable list of customers over the activity's window, filled from the
 * DPObject passed to the constructor. Picking a row hands that customer to the activity's
 * onSelectedCustomer and then closes the popup with fade and slide-out animations. Cancel or back
 * closes it at once and finishes the activity. The itemSelected flag is the one piece of state
 * that chooses between these two paths. The caller builds the popup and must then call show().
 */
package com.dianping.bill;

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
import com.dianping.widget.view.BaseDPAdapter;

public class CustomerSelectPopup extends PopupWindow implements
        View.OnClickListener, PopupWindow.OnDismissListener, TableView.OnItemClickListener {

    private View bgView;
    private View contentView;
    private TableView tableView;
    /**
     * Set to true only in onItemClick, just before dismiss, and never reset. While false, any
     * dismiss also finishes the activity.
     */
    private boolean itemSelected;
    /**
     * Serves as the inflation and animation context, as the window the popup is shown over, and as
     * the receiver of the chosen customer.
     */
    private NewBillActivity activity;

    static {
        com.meituan.android.paladin.b.a("49ba4dc4b653190246ec580de979c4e2");
    }

    public CustomerSelectPopup(NewBillActivity activity, DPObject customers) {
        super();
        this.activity = activity;
        View layout = LayoutInflater.from(activity).inflate(com.meituan.android.paladin.b.a(R.layout.pop_bill_selecte_customer), null);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(layout);
        setOutsideTouchable(false);
        // Focus together with a non-null background lets the back key reach the popup. The
        // resulting dismiss() call goes through the override below, so back with no selection
        // finishes the activity.
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        // onDismiss is empty, so all closing behaviour lives in the overridden dismiss().
        setOnDismissListener(this);
        bindViews(layout, customers);
    }

    private void bindViews(View layout, DPObject customers) {
        layout.findViewById(R.id.btn_cancel).setOnClickListener(this);
        bgView = layout.findViewById(R.id.view_bg);
        contentView = layout.findViewById(R.id.vg_content);
        tableView = (TableView) layout.findViewById(R.id.table_view);
        // loadNextData in this adapter does nothing, so the list holds only what appendList adds
        // here.
        CustomerAdapter adapter = new CustomerAdapter(true);
        adapter.appendList(customers, null);
        tableView.setAdapter(adapter);
        tableView.setOnItemClickListener(this);
    }

    public void show() {
        // Both enter animations start before the window is shown: the background fades in and the
        // content slides up from the bottom.
        bgView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.pop_fade_in));
        contentView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.translate_bottom_in));
        // Centred on the decor view with zero offsets. With MATCH_PARENT width and height, the
        // popup covers the whole window.
        super.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Without a selection (cancel or back), the popup closes and the activity is finished.
     * After a selection, the closing animations play first, and the real dismiss runs only when
     * the fade ends, so the popup stays visible while it animates.
     */
    @Override
    public void dismiss() {
        if (!itemSelected) {
            super.dismiss();
            activity.finish();
            return;
        }
        // Only the background fade has a listener. The content slide runs alongside it, so the
        // real close happens when the fade ends.
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.pop_fade_out);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Calls PopupWindow's own dismiss. Calling this class's dismiss() here would start
                // the closing animations again instead of closing.
                CustomerSelectPopup.super.dismiss();
            }
        });
        bgView.startAnimation(anim);
        contentView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.translate_bottom_out));
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onClick(View v) {
        // The cancel button is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(TableView table, View item, int positon, long id) {
        // Must be set before dismiss() so that the animated path runs and the activity stays open.
        itemSelected = true;
        DPObject customer = (DPObject) table.getAdapter().getItem(positon);
        // The activity receives the customer before the closing animations start.
        activity.onSelectedCustomer(customer);
        dismiss();
    }


    /**
     * Builds one centred text row per customer, showing its "CustomerName" string.
     */
    class CustomerAdapter extends BaseDPAdapter {
        public CustomerAdapter(boolean isDefaultPageSize) {
            super(isDefaultPageSize);
        }

        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            DPObject customer = (DPObject) getItem(position);
            // A new TextView is made on every call, with the application as its context.
            // convertView is not reused.
            TextView tv = new TextView(DPApplication.instance());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setTextColor(Color.BLACK);
            tv.setBackgroundColor(Color.WHITE);
            tv.setClickable(true);

            // This replaces the white background colour set two lines above.
            tv.setBackgroundResource(com.meituan.android.paladin.b.a(R.drawable.table_view_item));

            // Converts dp to pixels. At a density of 2.0, 5dp becomes 10px and 15dp becomes 30px;
            // the int cast drops any fraction.
            int paddingLeftRight = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 5,
                    DPApplication.instance().getResources().getDisplayMetrics());
            int paddingTopBottom = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 15,
                    DPApplication.instance().getResources().getDisplayMetrics());

            tv.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
            tv.setGravity(Gravity.CENTER);
            if (tv.getLayoutParams() == null) {
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            tv.setText(customer.getString("CustomerName"));
            return tv;
        }

        @Override
        public void loadNextData(int currentSzie) {
        }
    }

}
