/*
 * A base RelativeLayout for views attached beside a message row. It keeps the MessageItem from
 * bindMessage and gives no-op attach and detach hooks. Its onMeasure limits any wrap_content
 * dimension to the largest visible child.
 */
package com.sankuai.xm.imui.common.view.message;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.sankuai.xm.imui.session.entity.MessageItem;

public abstract class AbstractMsgSideView extends RelativeLayout implements IMsgSideView {
    protected MessageItem message;

    public AbstractMsgSideView(Context context) {
        this(context, null);
    }

    public AbstractMsgSideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractMsgSideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * When either dimension is wrap_content, each child that is not GONE is measured with the
     * incoming width spec and an unspecified height. The widest and tallest results then become
     * AT_MOST specs for the wrap_content dimensions. For example, children of 30x10 and 50x20 give
     * AT_MOST 50 by 20, and if every child is GONE the result is AT_MOST 0. The layout params must
     * already be set.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getLayoutParams().width == LayoutParams.WRAP_CONTENT || getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            int width = 0;
            int height = 0;
            for (int i = 0; i < getChildCount(); ++i) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                if (child.getMeasuredHeight() > height) {
                    height = child.getMeasuredHeight();
                }
                if (child.getMeasuredWidth() > width) {
                    width = child.getMeasuredWidth();
                }
            }
            if (getLayoutParams().width == LayoutParams.WRAP_CONTENT) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            }
            if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Subclasses must call this so that getMessage returns the bound item.
     */
    @CallSuper
    @Override
    public void bindMessage(MessageItem item) {
        message = item;

    }

    protected MessageItem getMessage() {
        return message;
    }

    @Override
    public void onMessageAttached(MessageItem item) {
    }

    @Override
    public void onMessageDetached(MessageItem item) {
    }
}
