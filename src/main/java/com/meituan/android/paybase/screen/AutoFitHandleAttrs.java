/*
 * Reads size, minimum size, padding and margin attributes from an XML AttributeSet and passes each
 * one that is present through ScreenScaler, using scaleWidth for horizontal values and scaleHeight
 * for vertical ones. The constructor does all the reading. Later, applyToLayoutParams writes the
 * stored width, height and margins into a LayoutParams, and applyToView writes padding, minimum
 * size and a rescaled text size onto a view. A field left at UNSET marks an absent attribute, and
 * the apply methods then keep what the target already has.
 */
package com.meituan.android.paybase.screen;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.android.paybase.R;

/**
 * description: 自适应宽度和高度
 */
public class AutoFitHandleAttrs {

    /**
     * Sentinel for an absent attribute: getLayoutDimension returns it as the default and isSet
     * compares against it, so a real dimension equal to Integer.MAX_VALUE would count as absent.
     */
    private static int UNSET = Integer.MAX_VALUE;

    private int width = UNSET;
    private int height = UNSET;

    private int marginLeft = UNSET;
    private int marginRight = UNSET;
    private int marginTop = UNSET;
    private int marginBottom = UNSET;

    private int paddingLeft = UNSET;
    private int paddingRight = UNSET;
    private int paddingTop = UNSET;
    private int paddingBottom = UNSET;

    private int minWidth = UNSET;
    private int minHeight = UNSET;

    public AutoFitHandleAttrs(Context context, AttributeSet attrs) {
        // With no context or attributes every field stays UNSET, so applyToLayoutParams changes
        // nothing and applyToView only rescales text size.
        if (context == null || attrs == null) {
            return;
        }
        // The scaler singleton is given this context before applyTypedArray makes its scale calls.
        ScreenScaler.getInstance().init(context);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.paybase_Precent);
        applyTypedArray(typedArray);
        // A TypedArray must not be used after recycle, so every value is copied into a field
        // before this call.
        typedArray.recycle();
    }

    protected void applyTypedArray(TypedArray typedArray) {
        if (typedArray == null) {
            return;
        }
        // getLayoutDimension also accepts match_parent and wrap_content, which come back as their
        // negative LayoutParams constants and go through scaleWidth like any other value.
        width = typedArray.getLayoutDimension(R.styleable.paybase_Precent_android_layout_width, UNSET);
        if (isSet(width)) {
            width = ScreenScaler.getInstance().scaleWidth(width);
        }

        height = typedArray.getLayoutDimension(R.styleable.paybase_Precent_android_layout_height, UNSET);
        if (isSet(height)) {
            height = ScreenScaler.getInstance().scaleHeight(height);
        }

        minWidth = typedArray.getLayoutDimension(R.styleable.paybase_Precent_android_minWidth, UNSET);
        if (isSet(minWidth)) {
            minWidth = ScreenScaler.getInstance().scaleWidth(minWidth);
        }

        minHeight = typedArray.getLayoutDimension(R.styleable.paybase_Precent_android_minHeight, UNSET);
        if (isSet(minHeight)) {
            minHeight = ScreenScaler.getInstance().scaleHeight(minHeight);
        }

        readPadding(typedArray);
        readMargin(typedArray);
    }

    private void readPadding(TypedArray typedArray) {
        // A side-specific attribute wins over android:padding, which is only a fallback and is
        // scaled per side; for example padding=10 with only paddingTop=4 gives left and right
        // scaleWidth(10), top scaleHeight(4) and bottom scaleHeight(10).
        int padding = typedArray.getLayoutDimension(R.styleable.paybase_Precent_android_padding, UNSET);
        paddingLeft = typedArray.getLayoutDimension(R.styleable.paybase_Precent_android_paddingLeft, UNSET);
        if (isSet(paddingLeft)) {
            paddingLeft = ScreenScaler.getInstance().scaleWidth(paddingLeft);
        } else if (isSet(padding)) {
            paddingLeft = padding;
            paddingLeft = ScreenScaler.getInstance().scaleWidth(paddingLeft);
        }

        paddingRight = typedArray.getLayoutDimension(R.styleable.paybase_Precent_android_paddingRight, UNSET);
        if (isSet(paddingRight)) {
            paddingRight = ScreenScaler.getInstance().scaleWidth(paddingRight);
        } else if (isSet(padding)) {
            paddingRight = padding;
            paddingRight = ScreenScaler.getInstance().scaleWidth(paddingRight);
        }

        paddingTop = typedArray.getLayoutDimension(R.styleable.paybase_Precent_android_paddingTop, UNSET);
        if (isSet(paddingTop)) {
            paddingTop = ScreenScaler.getInstance().scaleHeight(paddingTop);
        } else if (isSet(padding)) {
            paddingTop = padding;
            paddingTop = ScreenScaler.getInstance().scaleHeight(paddingTop);
        }

        paddingBottom = typedArray.getLayoutDimension(R.styleable.paybase_Precent_android_paddingBottom, UNSET);
        if (isSet(paddingBottom)) {
            paddingBottom = ScreenScaler.getInstance().scaleHeight(paddingBottom);
        } else if (isSet(padding)) {
            paddingBottom = padding;
            paddingBottom = ScreenScaler.getInstance().scaleHeight(paddingBottom);
        }
    }

    private void readMargin(TypedArray typedArray) {
        // Same precedence as readPadding: a side-specific margin wins over layout_margin, with
        // left and right scaled by width and top and bottom by height.
        int margin = typedArray.getLayoutDimension(R.styleable.paybase_Precent_android_layout_margin, UNSET);
        marginLeft = typedArray.getLayoutDimension(R.styleable.paybase_Precent_android_layout_marginLeft, UNSET);
        if (isSet(marginLeft)) {
            marginLeft = ScreenScaler.getInstance().scaleWidth(marginLeft);
        } else if (isSet(margin)) {
            marginLeft = margin;
            marginLeft = ScreenScaler.getInstance().scaleWidth(marginLeft);
        }

        marginRight = typedArray.getLayoutDimension(R.styleable.paybase_Precent_android_layout_marginRight, UNSET);
        if (isSet(marginRight)) {
            marginRight = ScreenScaler.getInstance().scaleWidth(marginRight);
        } else if (isSet(margin)) {
            marginRight = margin;
            marginRight = ScreenScaler.getInstance().scaleWidth(marginRight);
        }

        marginTop = typedArray.getLayoutDimension(R.styleable.paybase_Precent_android_layout_marginTop, UNSET);
        if (isSet(marginTop)) {
            marginTop = ScreenScaler.getInstance().scaleHeight(marginTop);
        } else if (isSet(margin)) {
            marginTop = margin;
            marginTop = ScreenScaler.getInstance().scaleHeight(marginTop);
        }

        marginBottom = typedArray.getLayoutDimension(R.styleable.paybase_Precent_android_layout_marginBottom, UNSET);
        if (isSet(marginBottom)) {
            marginBottom = ScreenScaler.getInstance().scaleHeight(marginBottom);
        } else if (isSet(margin)) {
            marginBottom = margin;
            marginBottom = ScreenScaler.getInstance().scaleHeight(marginBottom);
        }
    }

    /**
     * Applies padding, then text size, then minimum width and height; only values present in XML
     * replace the view's current ones.
     */
    public void applyToView(View view) {
        //加入padding调整
        applyPadding(view);
        adjustTextSize(view);

        //加入minWidth，minHeight调整
        if (isSet(minWidth)) {
            view.setMinimumWidth(minWidth);
        }
        if (isSet(minHeight)) {
            view.setMinimumHeight(minHeight);
        }
    }

    /**
     * getTextSize returns pixels while setTextSize here takes dip, so the scaled pixel size is
     * divided by density; for example, if scaleTextSize returns 45 at density 3, 15dip is set,
     * which renders as 45px. Views that are not TextViews are left alone.
     */
    public void adjustTextSize(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    ScreenScaler.getInstance().scaleTextSize(textView.getTextSize()) / ScreenScaler.getInstance().getDensity());
        }
    }

    private void applyPadding(View view) {
        // Unset sides fall back to the view's current padding, because setPadding writes all four
        // sides at once.
        int paddingLeft = isSet(this.paddingLeft) ? this.paddingLeft : view.getPaddingLeft();
        int paddingTop = isSet(this.paddingTop) ? this.paddingTop : view.getPaddingTop();
        int paddingRight = isSet(this.paddingRight) ? this.paddingRight : view.getPaddingRight();
        int paddingBottom = isSet(this.paddingBottom) ? this.paddingBottom : view.getPaddingBottom();
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public void applyToLayoutParams(ViewGroup.LayoutParams params) {
        if (params == null) {
            return;
        }

        // A scaled width only replaces a fixed pixel width; params already set to WRAP_CONTENT or
        // MATCH_PARENT keep that mode.
        if (isSet(width) && params.width != ViewGroup.LayoutParams.WRAP_CONTENT
                && params.width != ViewGroup.LayoutParams.MATCH_PARENT) {
            params.width = width;
        }

        if (isSet(height) && params.height != ViewGroup.LayoutParams.WRAP_CONTENT
                && params.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            params.height = height;
        }

        // Only MarginLayoutParams carry margins; unset sides keep the params' current margins
        // because setMargins writes all four.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            int marginLeft = isSet(this.marginLeft) ? this.marginLeft : ((ViewGroup.MarginLayoutParams) params).leftMargin;
            int marginTop = isSet(this.marginTop) ? this.marginTop : ((ViewGroup.MarginLayoutParams) params).topMargin;
            int marginRight = isSet(this.marginRight) ? this.marginRight : ((ViewGroup.MarginLayoutParams) params).rightMargin;
            int marginBottom = isSet(this.marginBottom) ? this.marginBottom : ((ViewGroup.MarginLayoutParams) params).bottomMargin;
            ((ViewGroup.MarginLayoutParams) params).setMargins(marginLeft, marginTop, marginRight, marginBottom);
        }
    }

    /**
     * True for every value except the sentinel, including zero and negative dimensions.
     */
    protected boolean isSet(int value) {
        return value != UNSET;
    }


}
