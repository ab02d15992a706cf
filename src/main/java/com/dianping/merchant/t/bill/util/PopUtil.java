/*
 * Shows a tip popup directly above an anchor view, with an arrow in the layout pointing at the
 * anchor. `showTipPopupWindow` inflates the tip layout and measures it unconstrained. From that
 * size it chooses the popup width, the horizontal offset and the vertical position, then shows a
 * PopupWindow at those screen coordinates. The arrow can only be placed once the popup sits on
 * screen, so a one-shot layout listener calls `autoAdjustArrowPos` after the first layout pass.
 * `measureTextHeight` supplies extra lift when the popup must be narrowed.
 */
package com.dianping.merchant.t.bill.util;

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
import com.dianping.utils.PXUtils;
import com.dianping.utils.ScreenUtils;
import com.meituan.android.paladin.b;

public class PopUtil {
    static{b.a("476d6cb95574d0014e742750cada8507");}

    public static void showTipPopupWindow(final View anchorView, final String tip) {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        final View contentview = LayoutInflater.from(anchorView.getContext()).inflate(b.a(R.layout.popw_content_top_arrow_layout), null);

        ((TextView)contentview.findViewById(R.id.tip_text)).setText(tip);
        // An unconstrained measure gives the content's natural width and height, which the sizing
        // below compares against the screen.
        contentview.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Screen positions of the popup are known only after it is shown and laid out. The
        // listener removes itself after the first run, so later layouts keep the arrow where it
        // was set.
        contentview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                autoAdjustArrowPos(contentview, anchorView);
                contentview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        int screenWidthPixels = ScreenUtils.getScreenWidth(anchorView.getContext());
        int screenHeightPixels = ScreenUtils.getScreenHeight(anchorView.getContext());
        int width = 0 , xOff = 0;
        // The popup's bottom edge sits at the anchor's top edge; for example, an anchor top at
        // 800px with content 120px tall gives 680.
        int yPos = location[1]  - contentview.getMeasuredHeight();
        // Content wider than the screen minus 24dp is clamped to that width and offset 12dp,
        // leaving 12dp on each side. The narrower box wraps the tip onto more lines, so the popup
        // is raised by the text's single-line height at 15sp.
        if(contentview.getMeasuredWidth()> ( screenWidthPixels -  PXUtils.dip2px(anchorView.getContext(), 24))){
            width = screenWidthPixels -  PXUtils.dip2px(anchorView.getContext(), 24);
            xOff = PXUtils.dip2px(anchorView.getContext(), 12);
            yPos = (int) (yPos - measureTextHeight(anchorView.getContext(), tip,15));
        }else{
            width = contentview.getMeasuredWidth();
            // For content that fits, the offset depends on the anchor. Anchors one and three are
            // centred on screen (screen 1080, content 400 gives 340), anchor two aligns with the
            // anchor's left edge, and anchor four ends 5dp from the right edge.
            if(anchorView.getId() == R.id.header_question_one){
                xOff = (screenWidthPixels - contentview.getMeasuredWidth())/2;
            }else if(anchorView.getId() == R.id.header_question_two){
                xOff = location[0];
            }else if(anchorView.getId() == R.id.header_question_three){
                xOff = (screenWidthPixels - contentview.getMeasuredWidth())/2;
            }else if(anchorView.getId() == R.id.header_question_four){
                xOff = screenWidthPixels - contentview.getMeasuredWidth() - PXUtils.dip2px(anchorView.getContext(), 5);
            }else{
                // Any other anchor falls back to width 0 and offset 0.
                width = 0;
                xOff = 0;
            }
        }

        PopupWindow popupWindow = new PopupWindow(contentview, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // An empty ColorDrawable background is set together with outside-touchable, so a touch
        // outside the popup can dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // With NO_GRAVITY, xOff and yPos act as plain screen coordinates for the popup's top-left
        // corner.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY,  xOff, yPos);

    }

    private static void autoAdjustArrowPos(View contentView, View anchorView) {
        final View arrow = contentView.findViewById(R.id.down_arrow);
        int[] popLocation = new int[2];
        contentView.getLocationOnScreen(popLocation);
        int[] anchorLocation = new int[2];
        anchorView.getLocationOnScreen(anchorLocation);

        // Lines the arrow's right edge up with the anchor's right edge, in the popup's own
        // coordinates. For example, anchor x 900 and width 60, popup x 340 and arrow width 30 give
        // 900-340+60-30 = 590.
        int leftMargin = anchorLocation[0] - popLocation[0]
                + anchorView.getWidth() - arrow.getWidth();

        // The cast requires the arrow's parent in the tip layout to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
        layoutParams.leftMargin = leftMargin;
        arrow.setLayoutParams(layoutParams);
    }

    private static float measureTextHeight(Context context, String text,int size){
        // Null or empty text returns 0, so the popup gets no extra lift.
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect();
        paint.setTextSize(PXUtils.sp2px(context, size));
        //getTextBounds()：作用就是用来返回包围整个字符串的最小的一个Rect区域
        paint.getTextBounds(text, 0, text.length(), rect);
        // This is the height of the tight glyph bounds of the whole string drawn on one line, not
        // the font's full line height.
        return rect.height();
    }

}
