/*
 * Toolbar that inflates its own layout into itself and exposes a left text view, a title, a right
 * text view and a divider line. XML attributes set the title and right texts, their sizes, the
 * divider visibility and rightViewVisible; without attributes all of that is skipped. The setters
 * return this for chaining, and the right-side setters do nothing unless bar_right_visible was
 * true.
 */
package com.meituan.epassport.core.view.basis;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;

public class PassportActionBar extends Toolbar {
    static {
        PaladinResources.register("0eb2d2d35a934afea65ac5c0c1a39596");
    }

    private TextView leftView;
    private TextView titleView;
    private TextView rightView;
    private View dividerLine;
    /**
     * Read from bar_right_visible; it gates setRightViewColor, setRightViewText and
     * setRightClickListener but does not itself change rightView's visibility.
     */
    protected boolean rightViewVisible;

    public PassportActionBar(Context context) {
        super(context);
        initViews(context, null);
    }

    public PassportActionBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public PassportActionBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Inflating with this as the root attaches the layout and returns this toolbar, so the
        // lookups below search the inflated children.
        ViewGroup toolbar = (Toolbar) inflate(getContext(), PaladinResources.resolve(R.layout.epassport_v2_toolbar), this);
        leftView = toolbar.findViewById(R.id.toolbar_left);
        titleView = toolbar.findViewById(R.id.toolbar_title);
        rightView = toolbar.findViewById(R.id.toolbar_right);
        dividerLine = toolbar.findViewById(R.id.toolbar_divider_line);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // Without attributes the layout's defaults remain and rightViewVisible stays false.
        if (attrs == null) {
            return;
        }
        // The indices read below follow positions in this array; for example, 5 is bar_title_text
        // and 2 is bar_right_text.
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{
                R.attr.bar_divider_line_visible,
                R.attr.bar_right_size,
                R.attr.bar_right_text,
                R.attr.bar_right_visible,
                R.attr.bar_title_size,
                R.attr.bar_title_text
        });
        String titleText = ta.getString(5);
        String rightText = ta.getString(2);
        // setTextSize(float) takes sp, so the title and right sizes are both in sp with a default
        // of 15.
        float titleSize = ta.getFloat(4, 15);
        float rightTextSize = ta.getFloat(1, 15);
        rightViewVisible = ta.getBoolean(3, false);
        // The divider shows unless bar_divider_line_visible is false.
        boolean isDividerLineVisible = ta.getBoolean(0, true);
        leftView.setTextColor(ContextCompat.getColor(getContext(), R.color.epassport_login_tab_normal));
        titleView.setText(titleText);
        titleView.setTextSize(titleSize);
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.epassport_login_tab_normal));
        rightView.setText(rightText);
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, rightTextSize);
        rightView.setTextColor(ContextCompat.getColor(getContext(), R.color.epassport_login_tab_normal));
        dividerLine.setVisibility(isDividerLineVisible ? VISIBLE : GONE);
        ta.recycle();
    }

    public Toolbar setBarBackground(@ColorRes int id) {
        setBackgroundColor(ContextCompat.getColor(getContext(), id));
        return this;
    }

    public Toolbar setLeftViewColor(@DrawableRes int id) {
        // Sets the drawable as leftView's left compound drawable at intrinsic size and leaves the
        // text unchanged.
        leftView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), id), null, null, null);
        return this;
    }

    public Toolbar setLeftViewText(@StringRes int id) {
        leftView.setText(id);
        return this;
    }

    public Toolbar setRightViewColor(@ColorRes int id) {
        if (!rightViewVisible) {
            return this;
        }
        rightView.setTextColor(getContext().getResources().getColor(id));
        return this;
    }

    public Toolbar setRightViewText(@StringRes int id) {
        if (!rightViewVisible) {
            return this;
        }
        rightView.setText(id);
        return this;
    }

    public Toolbar setTitleColor(@ColorRes int id) {
        // 0 and -1 are treated as no color and leave the title color as it is.
        if (id != -1 && id != 0) {
            titleView.setTextColor(getContext().getResources().getColor(id));
            return this;
        }

        return this;
    }

    /**
     * Hook for subclasses; it is skipped when the layout has no toolbar_left view.
     */
    protected Toolbar setLeftClickListener(OnClickListener listener) {
        if (leftView != null) {
            leftView.setOnClickListener(listener);
        }
        return this;
    }

    protected Toolbar setRightClickListener(OnClickListener listener) {
        // Ignored unless bar_right_visible was true, so the right view gets no listener in that
        // case.
        if (!rightViewVisible) {
            return this;
        }
        if (rightView != null) {
            rightView.setOnClickListener(listener);
        }
        return this;
    }

}
