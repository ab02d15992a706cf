/*
 * Builds a horizontal, centered strip from an inflated record layout with two tappable entries,
 * each of which opens an in-app route. Both constructors store the context and then run the same
 * setup in initView.
 */
package com.dianping.merchant.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.dputils.PXUtils;
import com.dianping.dputils.PreferencesUtils;
import com.dianping.utils.IntentUtils;

public class RecordView extends LinearLayout {

    private Context context;

    public RecordView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }


    private void initView() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Converts 17dp of top and bottom padding to pixels for the current screen density, so the
        // spacing keeps the same physical size on every display.
        setPadding(0, PXUtils.dip2px(context, 17), 0, PXUtils.dip2px(context, 17));
        setBackgroundColor(getResources().getColor(R.color.new_bg));
        // With attachToRoot set to true, the layout's children go straight into this LinearLayout,
        // which is why findViewById on this view can find both entries below.
        LayoutInflater.from(context).inflate(R.layout.layout_main_record,this,true);
        findViewById(R.id.verifyrecord).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A shop id of -1 means no shop is selected: the user is sent to shop selection
                // instead, and the return stops the verify-record route from opening as well.
                if(MerApplication.instance().shopConfig().shopId() == -1){
                    IntentUtils.startActivity(context, "dpmer://selectshop");
                    return;
                }
                IntentUtils.startActivity(context, "dpmer://verifyrecord");
            }
        });
        findViewById(R.id.huirecord).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the flag was never stored this defaults to false, so the user sees the toast
                // until something writes true under that key.
                boolean hasHui = PreferencesUtils.getBoolean(context, "HasHui",false);
                if(!hasHui){
                    Toast.makeText(context, "暂未开通闪惠业务", Toast.LENGTH_SHORT).show();
                    return;
                }
                IntentUtils.startActivity(context, "dpmer://shanhui");
            }
        });
    }
}
