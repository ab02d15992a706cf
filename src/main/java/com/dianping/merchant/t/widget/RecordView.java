/*
 * Horizontal strip with two entries that open record screens through URL routes; it inflates its
 * children from layout_main_record into itself. Each tap logs a statistics event and then checks a
 * precondition. The verify-record entry sends the user to shop selection when no shop is chosen.
 * The other entry shows a toast instead of navigating unless the stored HasHui flag is true.
 */
package com.dianping.merchant.t.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.utils.IntentUtils;
import com.dianping.utils.PXUtils;
import com.dianping.utils.PreferencesUtils;
import com.dianping.widget.view.GAHelper;

public class RecordView extends LinearLayout {

    private Context context;

    public RecordView(Context context) {
        super(context);
        this.context = context;
        // Both constructors run initView, so a view created in code and one inflated from XML get
        // the same padding, background and children.
        initView();
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER);
        // 17 dp of top and bottom padding, converted to pixels for the screen density.
        this.setPadding(0, PXUtils.dip2px(context, 17), 0, PXUtils.dip2px(context, 17));
        this.setBackgroundColor(this.getResources().getColor(R.color.new_bg));

        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot true puts the inflated views directly under this LinearLayout, so the
        // findViewById calls below find them.
        inflater.inflate(R.layout.layout_main_record, this, true);

        View verifyrecord = findViewById(R.id.verifyrecord);
        verifyrecord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GAHelper.instance().statisticsEvent(context, "DPGJ_index_Coupon_3", "tap");
                // A shop id of -1 means no shop is selected, so the user picks one before reaching
                // the record screen.
                if (MerApplication.instance().shopConfig().shopId() == -1) {
                    IntentUtils.openUrl(context, "dpmer://selectshop");
                } else {
                    IntentUtils.openUrl(context, "dpmer://verifyrecord");
                }
            }
        });

        View huirecord = findViewById(R.id.huirecord);
        huirecord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GAHelper.instance().statisticsEvent(context, "DPGJ_index_Coupon_4", "tap");
                // The flag defaults to false when it was never stored, so the toast shows until
                // something writes it as true.
                if (!PreferencesUtils.getBoolean(context, "HasHui", false)) {
                    Toast.makeText(context, "暂未开通闪惠业务", Toast.LENGTH_SHORT).show();
                } else {
                    IntentUtils.openUrl(context, "dpmer://shanhui");
                }
            }
        });
    }
}
