/*
 * White toolbar that sizes its navigation button to a 44dp square and lets callers add a centred
 * title, a right-hand text or icon view, and a left-hand text view. Title, right and left views
 * are kept in fields, so the later text and icon setters update the existing view instead of
 * adding another. The title setters require initTitleView to have run first. The navigation button
 * is found through a content description that getLeftIconView assigns, and all dp sizes go through
 * dpToPx.
 */
package com.meituan.epassport.libcore.ui.fastui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;

import java.util.ArrayList;

public class BaseToolBar extends Toolbar {

    /**
     * Null until initTitleView runs; every title setter dereferences it, so calling one earlier
     * throws NullPointerException.
     */
    private TextView titleView;
    @Nullable
    private View rightView;
    @Nullable
    private TextView leftTextView;

    static {
        com.meituan.android.paladin.b.a("ab880cdb04b2f3ed55e614550fc9a0a2");
    }

    public BaseToolBar(Context context) {
        this(context, null);
    }

    public BaseToolBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseToolBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        setBackgroundResource(R.color.color_FFFFFF);
        setupNavigationIcon();
    }

    /**
     * Removes the start inset between the navigation button and the following content. It then
     * forces the button found by getLeftIconView to a 44dp square with 10dp padding, leaving a
     * 24dp area for the icon.
     */
    private void setupNavigationIcon() {
        setNavigationIcon(R.mipmap.arrow_left);
        setContentInsetStartWithNavigation(0);
        final AppCompatImageButton navigationIconView = getLeftIconView();
        if (null != navigationIconView) {
            ViewGroup.LayoutParams params = navigationIconView.getLayoutParams();
            int size = dpToPx(44);
            // A button with no layout params gets a fresh 44dp set. Width and height are assigned
            // below either way, so existing params are resized too.
            if (null == params) {
                params = new ViewGroup.LayoutParams(size, size);
            }
            params.width = size;
            params.height = size;
            int padding = dpToPx(10);
            navigationIconView.setPadding(padding, padding, padding, padding);
            navigationIconView.setLayoutParams(params);
        }
    }

    /**
     * 单位转换
     *
     * @param dp 需要转换的 dp
     */
    private int dpToPx(int dp) {
        // Rounds to the nearest pixel by adding 0.5 before truncating: at density 2.625, 10dp
        // gives 26.25 + 0.5 = 26.75, so 26px, and 44dp gives 115.5 + 0.5 = 116px.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }


    /**
     * Each call creates and adds a new title view and replaces the field, so a second call leaves
     * two title views in the toolbar.
     */
    public TextView initTitleView() {
        titleView = createTitleView();
        addView(titleView);
        return titleView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * 设置标题
     *
     * @param billTitle 标题
     */
    public void setTitleText(CharSequence billTitle) {
        getTitleView().setText(billTitle);
    }

    /**
     * Without a unit, the size is read as sp, as TextView.setTextSize(float) does; the
     * two-argument form takes a TypedValue unit.
     */
    public void setTitleSize(float size) {
        getTitleView().setTextSize(size);
    }

    public void setTitleSize(int type, float size) {
        getTitleView().setTextSize(type, size);
    }


    public void setTitleColor(@ColorInt int billTitleColor) {
        getTitleView().setTextColor(billTitleColor);
    }

    /**
     * Reuses the view's own layout params, cast to Toolbar.LayoutParams. Params of another class
     * make the cast throw ClassCastException, while null falls through to the default
     * right-aligned params.
     */
    public void setRightView(View positiveButton, OnClickListener listener) {
        ViewGroup.LayoutParams lp = positiveButton.getLayoutParams();
        setRightView(positiveButton, (LayoutParams) lp, listener);
    }

    @SuppressLint("RtlHardcoded")
    public void setRightView(View view, LayoutParams lp,
                             OnClickListener listener) {
        // Missing params get END gravity from createRightLayoutParams, while supplied params have
        // their gravity overwritten with RIGHT. The two paths therefore differ in right-to-left
        // layouts.
        if (lp == null) {
            lp = createRightLayoutParams();
        } else {
            lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        }
        // Adds the view as a new child on each call without removing an earlier right view; the
        // field then points at this newest one.
        addView(view, lp);
        rightView = view;
        rightView.setOnClickListener(listener);
    }

    public void setRightView(String text, OnClickListener listener) {
        setRightView(text, RightStyle.NORMAL, listener);
    }

    /**
     * 添加一个 TextView 控件
     */
    public void setRightView(String text, RightStyle style, OnClickListener listener) {

        // The first call builds the text view and routes it through setRightView(View, ...), which
        // reads back the params set by createRightTextView, so the view gets RIGHT gravity. Later
        // calls change only the text and listener, and do nothing when the right view is not a
        // TextView.
        if (null == rightView) {
            rightView = createRightTextView(text, style);
            setRightView(rightView, listener);
        } else if (rightView instanceof TextView) {
            ((TextView) rightView).setText(text);
            rightView.setOnClickListener(listener);
        }
    }

    private View createRightTextView(String text, RightStyle style) {
        TextView btn = new TextView(getContext());
        btn.setText(text);
        btn.setGravity(Gravity.CENTER);
        int textColor;
        // Only HIGHLIGHT selects color_FE8C00; NORMAL falls to the default color_222333.
        switch (style) {
            case HIGHLIGHT:
                textColor = ContextCompat.getColor(getContext(), R.color.color_FE8C00);
                break;
            default:
                textColor = ContextCompat.getColor(getContext(), R.color.color_222333);
                break;
        }
        btn.setTextColor(textColor);
        btn.setSingleLine(true);
        btn.setEllipsize(TextUtils.TruncateAt.END);
        btn.setTextSize(14.0f);
        int padding = dpToPx(10);
        btn.setPadding(padding, 0, padding, 0);
        // MATCH_PARENT height makes the text view span the toolbar height, with Gravity.CENTER
        // keeping the text vertically centred; setRightView(View, ...) reads these params back.
        LayoutParams lp = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        btn.setPadding(padding, 0, padding, 0);
        btn.setLayoutParams(lp);
        return btn;
    }

    /**
     * 添加一个图片控件
     */
    public void setRightView(@DrawableRes int icon, OnClickListener listener) {
        // Same reuse rule as the text variant: an existing ImageView just gets the new image and
        // listener, and any other existing right view is left unchanged.
        if (rightView == null) {
            rightView = createRightIconView(icon);
            setRightView(rightView, listener);
        } else if (rightView instanceof ImageView) {
            ((ImageView) rightView).setImageResource(icon);
            rightView.setOnClickListener(listener);
        }
    }

    private View createRightIconView(@DrawableRes int id) {
        ImageView action = new ImageView(getContext());
        action.setImageResource(id);
        action.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int padding = dpToPx(10);
        action.setPadding(padding, padding, padding, padding);
        int size = dpToPx(44);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(size, size);
        action.setLayoutParams(layoutParams);
        return action;
    }


    @Nullable
    public View getRightView() {
        return rightView;
    }

    private LayoutParams createRightLayoutParams() {
        LayoutParams lp = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        return lp;
    }

    /**
     * Centred both by its Toolbar layout gravity and by its text gravity; single-line with an end
     * ellipsis, so a long title is truncated instead of wrapping.
     */
    private TextView createTitleView() {
        TextView titleView = new TextView(getContext());
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(getResources().getColor(R.color.color_222333));

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        final Toolbar.LayoutParams centerText = new Toolbar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        centerText.gravity = Gravity.CENTER;
        titleView.setLayoutParams(centerText);
        return titleView;
    }

    /**
     * 添加一个 TextView 控件
     */
    @SuppressLint("RtlHardcoded")
    public void setLeftView(String text, OnClickListener listener) {
        // The LEFT-gravity params passed to addView replace the ones createLeftTextView set, and
        // later calls update only the text. The listener is replaced on every call, including with
        // null.
        if (null == leftTextView) {
            leftTextView = createLeftTextView(text);
            Toolbar.LayoutParams lp = new Toolbar.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            addView(leftTextView, lp);
        } else {
            leftTextView.setText(text);
        }
        leftTextView.setOnClickListener(listener);
    }

    @Nullable
    public TextView getLeftTextView() {
        return leftTextView;
    }

    /**
     * Sets a fixed content description on the navigation button, overwriting any earlier one, then
     * searches for it with findViewsWithText. Returns the first AppCompatImageButton match, or
     * null when none is found.
     */
    @Nullable
    public AppCompatImageButton getLeftIconView() {
        String contentDescription = "navigation_icon";
        setNavigationContentDescription(contentDescription);
        ArrayList<View> outViews = new ArrayList<>();
        findViewsWithText(outViews, contentDescription, FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        if (!outViews.isEmpty()) {
            for (View view : outViews) {
                if (view instanceof AppCompatImageButton) {
                    return (AppCompatImageButton) view;
                }
            }
        }
        return null;
    }

    private TextView createLeftTextView(String text) {
        TextView btn = new TextView(getContext());
        btn.setText(text);
        btn.setGravity(Gravity.CENTER);
        btn.setTextColor(ContextCompat.getColor(getContext(), R.color.color_222333));
        btn.setSingleLine(true);
        btn.setEllipsize(TextUtils.TruncateAt.END);
        btn.setTextSize(14.0f);
        int padding = dpToPx(10);
        btn.setPadding(padding, 0, padding, 0);
        LayoutParams lp = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        btn.setLayoutParams(lp);
        return btn;
    }

    /**
     * 添加一个图片控件
     */
    public void setLeftView(@DrawableRes int resId, OnClickListener listener) {
        setNavigationIcon(resId);
        if (listener != null) {
            setNavigationOnClickListener(listener);
        }
    }

    /**
     * 设置是否显示图标
     *
     * @param iconVisible 是否显示图标
     */
    private void setLeftIconViewVisible(boolean iconVisible) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Context unwrapFragmentActivity = unwrapFragmentActivity(context);
        if (null != unwrapFragmentActivity && unwrapFragmentActivity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) unwrapFragmentActivity).getSupportActionBar();
            if (null != actionBar) {
                actionBar.setDisplayHomeAsUpEnabled(iconVisible);
            }
        }
    }

    /**
     * 解包 context
     *
     * @param context context
     * @return FragmentActivity
     */
    private Context unwrapFragmentActivity(Context context) {
        // Follows getBaseContext links until a FragmentActivity appears, so a ContextThemeWrapper
        // around an activity returns that activity. If the chain ends at a context that is not a
        // ContextWrapper, that context is returned, so the result need not be an activity.
        Context checkedContext = context;
        while (checkedContext instanceof ContextWrapper) {
            if (checkedContext instanceof FragmentActivity) {
                return checkedContext;
            }
            checkedContext = ((ContextWrapper) checkedContext).getBaseContext();
        }
        return checkedContext;
    }


    public enum RightStyle {
        NORMAL, //正常样式
        HIGHLIGHT //高亮样式
    }
}
