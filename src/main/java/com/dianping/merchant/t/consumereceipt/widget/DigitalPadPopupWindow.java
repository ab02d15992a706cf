/*
 * Builds a full-width popup whose content is an inflated linear layout with a down-arrow image,
 * and tapping that arrow dismisses the popup. The two constructors that take a context call
 * setView to install the layout, size and translucent background. The view-and-size constructor
 * skips setView. After the popup is shown, the window is also passed to a.a().
 */
package com.dianping.merchant.t.consumereceipt.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dianping.dppos.R;
import com.meituan.android.hplus.overwatch.track.a;
import com.meituan.android.paladin.b;

public class DigitalPadPopupWindow extends PopupWindow {

    LinearLayout popupWindowView;
    ImageView arrow;

    static {
        b.a("cb30b06cd04ca30484ecedc49f2e5cae");
    }

    public DigitalPadPopupWindow(Context context, View dp) {
        super(context);
        setView(context);
        // This runs after setView, so the layout already exists, and dp is added after the
        // layout's inflated children.
        popupWindowView.addView(dp);
    }

    public DigitalPadPopupWindow(Context context) {
        super(context);
        setView(context);
    }

    public DigitalPadPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    private void setView(Context context) {
        popupWindowView = (LinearLayout) LayoutInflater.from(context).inflate(b.a(R.layout.digital_pad_popupwindow), null);
        arrow = (ImageView) popupWindowView.findViewById(R.id.arrowdown);
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setBackgroundDrawable(new ColorDrawable(0x99ffffff));
        setContentView(popupWindowView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(900);
        this.update();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        a.a().a(this);
    }
}
