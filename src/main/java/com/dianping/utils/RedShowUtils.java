/*
 * Styles a BadgeView for a red-dot type code. 1 shows NEW, 2 shows HOT, 3 a bare dot, 4 a count
 * capped at 9+, 5 the given text, and any other code hides the view. getDefaultBackground supplies
 * the rounded red shape used when a count exceeds nine.
 */
package com.dianping.utils;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.app.DPApplication;
import com.dianping.base.widget.BadgeView;
import com.dianping.dppos.R;
import com.dianping.util.TextUtils;
import com.meituan.android.paladin.b;

public class RedShowUtils {

    static {
        b.a("70b8a10cfaa5121d88497995ddee4934");
    }

    public static void showRed(BadgeView PaidView, int type, String content){

        if (PaidView == null) {
            return;
        }

        // Width and height are reset to wrap content on every call, before any type-specific
        // styling.
        ViewGroup.LayoutParams layoutParams = PaidView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        PaidView.setLayoutParams(layoutParams);

        // Type 5 with null or empty text hides the view instead of drawing an empty badge.
        if (type == 5) {
            if (TextUtils.isEmpty(content)) {
                PaidView.setText("");
                PaidView.setVisibility(View.INVISIBLE);
                return;
            }
        }
        switch (type) {

        case 1:
            PaidView.setLayoutParams(PaidView.getLayoutParams());
            PaidView.setText("NEW");
            // Text size here is in raw pixels, while the dot and counter cases use
            // setTextSize(float), whose unit is scaled pixels.
            PaidView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 21);
            PaidView.setBackgroundResource(b.a(R.drawable.hot_red_bg));
            PaidView.setVisibility(BadgeView.VISIBLE);
            break;
        case 2:

            PaidView.setLayoutParams(PaidView.getLayoutParams());
            PaidView.setText("HOT");
            PaidView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 21);
            PaidView.setBackgroundResource(b.a(R.drawable.hot_red_bg));
            PaidView.setVisibility(BadgeView.VISIBLE);
            break;
        case 3:
            PaidView.setText("");
            PaidView.setTextSize(1);
            PaidView.setBackgroundResource(b.a(R.drawable.dot_home_icon_new));
            PaidView.setVisibility(BadgeView.VISIBLE);
            break;
        case 4:
            PaidView.setText("");
            PaidView.setVisibility(View.VISIBLE);
            PaidView.setTextSize(10);

            // Example: "12" shows "9+" on the rounded red shape, and "3" shows "3" on a drawable
            // resource. Zero and negative numbers are shown as given; non-numeric or null content
            // hides the view.
            try {
                int num = Integer.parseInt(content);
                if (num > 9) {
                    PaidView.setBackgroundDrawable(getDefaultBackground());
                    PaidView.setText("9+");
                } else {
                    PaidView.setBackgroundResource(b.a(R.drawable.red_hot_dot_one_num));
                    PaidView.setText(content);
                }

            } catch (Exception e) {
                e.printStackTrace();
                PaidView.setVisibility(View.INVISIBLE);
            }

            break;
        case 5:

            PaidView.setLayoutParams(PaidView.getLayoutParams());
            PaidView.setText(content);
            PaidView.setBackgroundResource(b.a(R.drawable.hot_red_bg));
            PaidView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 21);
            PaidView.setVisibility(BadgeView.VISIBLE);
            break;
        default:
            // Unknown codes, including 0, hide the view but keep its space, since INVISIBLE is
            // used rather than GONE.
            PaidView.setText("");
            PaidView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * All eight corner radii are 8dp converted to pixels, with no inner rectangle, and the fill is
     * solid red.
     */
    public static ShapeDrawable getDefaultBackground(){
        int r = PXUtils.dip2px(DPApplication.instance().getApplicationContext(), 8);
        float[] outerR = new float[] { r, r, r, r, r, r, r, r };

        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);

        drawable.getPaint().setColor(Color.parseColor("#FF0000"));
        return drawable;
    }

}
