/*
 * A frame layout that shows a highlight while it is pressed, focused or selected. The constructor
 * fills it with a full-size child view, and setClickColor gives that child a state-list background
 * built by getStateListDrawable. The notification center is only stored here, for other code to
 * read.
 */
package com.dianping.picasso;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class PicassoButton extends FrameLayout {
    public PicassoButton(Context context) {
        this(context, null);
    }

    public View mClickView;
    public PicassoNotificationCenter mNotificationCenter;

    public PicassoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mClickView = new View(context);
        // The highlight child is added before any other child and uses MATCH_PARENT. In this
        // FrameLayout it therefore fills the button's bounds and is drawn underneath any views
        // added later.
        addView(mClickView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @SuppressLint("NewApi")
    public PicassoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    public void setNotificationCenter(PicassoNotificationCenter notificationCenter) {
        mNotificationCenter = notificationCenter;
    }

    public void setClickColor(String colorString){
        // Zero is the transparent color. A color string that PicassoUtils.isValidColor rejects
        // leaves the pressed state with no visible highlight, and the normal state passed below is
        // transparent too.
        int highlightColor = 0;
        if(PicassoUtils.isValidColor(colorString)){
            highlightColor = Color.parseColor(colorString);
        }
        mClickView.setBackground(getStateListDrawable(0, highlightColor));
    }

    public static StateListDrawable getStateListDrawable(int normalColor, int highlightColor) {
        ColorDrawable normalImg = new ColorDrawable(normalColor);
        ColorDrawable highlightImg = new ColorDrawable(highlightColor);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, highlightImg);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, highlightImg);
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, highlightImg);
        // A state list matches its entries in the order they were added, and an empty state set
        // matches every state. This default entry must stay last, or it would hide the highlight
        // entries.
        stateListDrawable.addState(new int[]{}, normalImg);
        return stateListDrawable;
    }
}
