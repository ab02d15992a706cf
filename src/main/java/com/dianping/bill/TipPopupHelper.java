/*
 * Shows a tooltip above an anchor view. The tip layout is inflated and measured at its natural
 * size. Its screen position and width are then chosen from the anchor's id and whether the tip
 * fits the screen, and it is shown as an outside-dismissable PopupWindow. After layout, a
 * global-layout listener moves the arrow so that its right edge lines up with the anchor's right
 * edge.
 */
package com.dianping.bill;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.utils.DimensionUtils;
import com.dianping.utils.ScreenUtils;

public class TipPopupHelper {

    static {
        com.meituan.android.paladin.b.a("c98a02669c3a75bd8dd49ea0a4f90d03");
    }

    public static void showTipPopup(final View anchor, String tip) {
        int[] pos = new int[2];
        anchor.getLocationOnScreen(pos);
        final View tipView = LayoutInflater.from(anchor.getContext()).inflate(com.meituan.android.paladin.b.a(R.layout.popw_content_top_arrow_layout), null);
        ((TextView)tipView.findViewById(R.id.tip_text)).setText(tip);
        // A measure spec of 0 is UNSPECIFIED with size 0, so the measured size is the tip's
        // unconstrained size.
        tipView.measure(0, 0);
        // The arrow needs the popup's real on-screen position, which exists only after layout. The
        // listener removes itself so that it aligns the arrow once.
        tipView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                alignArrow(tipView, anchor);
                tipView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        int posX = 0, posY = 0;
        int screenWidth = ScreenUtils.getScreenWidth(anchor.getContext());
        ScreenUtils.getScreenHeight(anchor.getContext());
        int[] anchorPos = new int[2];
        anchor.getLocationOnScreen(anchorPos);
        posX = anchorPos[0];
        posY = anchorPos[1];
        int width = tipView.getMeasuredWidth();
        // Raises the popup by its measured height so that its bottom sits at the anchor's top.
        posY = posY - tipView.getMeasuredHeight();

        // A tip wider than the screen minus 24dp is clamped to that width and placed 12dp from the
        // left. It is also raised by the height of one 15sp text line, for the extra wrapped line.
        // Example: a 1080px screen at density 3 allows 1008px, so a 1200px tip becomes 1008px wide
        // at x 36.
        if (width > screenWidth - DimensionUtils.dip2px(anchor.getContext(), 24)) {
            width = screenWidth - DimensionUtils.dip2px(anchor.getContext(), 24);
            posX = DimensionUtils.dip2px(anchor.getContext(), 12);
            posY = (int) (posY - measureTextHeight(anchor.getContext(), tip, 15));
        } else if (anchor.getId() == R.id.header_question_one) {
            // Centred horizontally. Example: (1080 - 600) / 2 = 240.
            posX = (screenWidth - width) / 2;
        } else if (anchor.getId() == R.id.header_question_two) {
            // 横坐标与锚点对齐
        } else if (anchor.getId() == R.id.header_question_three) {
            posX = (screenWidth - width) / 2;
        } else if (anchor.getId() == R.id.header_question_four) {
            // Right-aligned, with a 5dp gap from the screen edge.
            posX = (screenWidth - width) - DimensionUtils.dip2px(anchor.getContext(), 5);
        } else {
            // Any other anchor gets x 0 and width 0.
            posX = 0;
            width = 0;
        }

        PopupWindow tipPopup = new PopupWindow(tipView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background set, a touch outside the tip dismisses it.
        tipPopup.setOutsideTouchable(true);
        tipPopup.setBackgroundDrawable(new ColorDrawable());
        // With NO_GRAVITY, posX and posY are taken from the screen's top-left corner.
        tipPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, posX, posY);

    }

    private static void alignArrow(View tipView, View anchor) {
        View arrow = tipView.findViewById(R.id.down_arrow);

        int[] popPos = new int[2];
        tipView.getLocationOnScreen(popPos);
        int popX = popPos[0];
        anchor.getLocationOnScreen(popPos);
        // Left margin that puts the arrow's right edge on the anchor's right edge, relative to the
        // popup. Example: popup x 36, anchor x 800 and width 60, arrow width 30 gives 800 - 36 +
        // 60 - 30 = 794. The arrow's parent must be a RelativeLayout for the cast below.
        int x = popPos[0] - popX + anchor.getWidth() - arrow.getWidth();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)arrow.getLayoutParams();
        layoutParams.leftMargin = x;
        arrow.setLayoutParams(layoutParams);
    }

     /**
      * Returns 0 for null or empty text. Otherwise it returns the height of the text's tight glyph
      * bounds on one line at the given sp size, not the font's full line height.
      */
     private static float measureTextHeight(Context context, String text, int textSizeSP) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect bounds = new Rect();
        paint.setTextSize(DimensionUtils.sp2px(context, textSizeSP));
        paint.getTextBounds(text, 0, text.length(), bounds);

        return bounds.height();
    }
}
