/*
 * Sets a BadgeView's text, text size, background and visibility from an integer badge type and an
 * optional content string. Types 1 and 2 show fixed labels, 3 shows an empty dot, 4 shows a number
 * capped at "9+", 5 shows the given text, and any other type hides the badge. createDotBackground
 * builds the rounded red shape used behind a capped count.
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

public class BadgeStyler {
    static {
        com.meituan.android.paladin.b.a("70b8a10cfaa5121d88497995ddee4934");
    }

    /**
     * Returns at once for a null view, and expects the view to already have layout params. Width
     * and height are reset to wrap content first, so each style sizes itself to its own text and
     * background.
     */
    public static void applyBadgeStyle(BadgeView badgeView, int type, String content) {
        if (badgeView == null)
            return;
        ViewGroup.LayoutParams params = badgeView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        badgeView.setLayoutParams(params);

        // Type 5 with no content hides the badge instead of showing an empty label. INVISIBLE
        // still keeps the badge's space in the layout.
        if (type == 5 && TextUtils.isEmpty(content)) {
            badgeView.setText("");
            badgeView.setVisibility(View.INVISIBLE);
            return;
        }

        switch (type) {
            case 2:
                badgeView.setLayoutParams(badgeView.getLayoutParams());
                badgeView.setText("HOT");
                // The size is given in raw pixels, not sp, so this label does not follow the
                // user's font scale.
                badgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 21);
                badgeView.setBackgroundResource(com.meituan.android.paladin.b.a(R.drawable.hot_red_bg));
                badgeView.setVisibility(View.VISIBLE);
                break;
            case 1:
                badgeView.setLayoutParams(badgeView.getLayoutParams());
                badgeView.setText("NEW");
                badgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 21);
                badgeView.setBackgroundResource(com.meituan.android.paladin.b.a(R.drawable.hot_red_bg));
                badgeView.setVisibility(View.VISIBLE);
                break;
            case 3:
                badgeView.setText("");
                // With no unit given, the size is in sp. A size of 1 keeps the empty text from
                // adding height, so the wrap-content view takes its size from the background.
                badgeView.setTextSize(1);
                badgeView.setBackgroundResource(com.meituan.android.paladin.b.a(R.drawable.dot_home_icon_new));
                badgeView.setVisibility(View.VISIBLE);
                break;
            case 4:
                badgeView.setText("");
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setTextSize(10);
                try {
                    // Content must parse as an integer. If it does not, the exception is only
                    // printed, and the badge stays visible with empty text and its earlier
                    // background. For example, "12" shows "9+" on the rounded shape, and "3" shows
                    // "3" on the single-digit background.
                    int num = Integer.parseInt(content);
                    if (num > 9) {
                        badgeView.setBackgroundDrawable(createDotBackground());
                        badgeView.setText("9+");
                    } else {
                        badgeView.setBackgroundResource(com.meituan.android.paladin.b.a(R.drawable.red_hot_dot_one_num));
                        badgeView.setText(content);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 5:
                badgeView.setLayoutParams(badgeView.getLayoutParams());
                badgeView.setText(content);
                badgeView.setBackgroundResource(com.meituan.android.paladin.b.a(R.drawable.hot_red_bg));
                badgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 21);
                badgeView.setVisibility(View.VISIBLE);
                break;
            default:
                badgeView.setText("");
                badgeView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * All eight corner radii (an x and y radius for each corner) are 8 dp converted to pixels
     * through the application instance. The inset and inner radii are null, so the shape is filled
     * solid and stretches with the view's bounds.
     */
    public static ShapeDrawable createDotBackground() {
        float c = com.dianping.util.ViewUtils.dip2px(DPApplication.instance().getApplicationContext(), 8);
        float[] outerR = new float[]{c, c, c, c, c, c, c, c};
        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(Color.parseColor("#FF0000"));
        return drawable;
    }
}
