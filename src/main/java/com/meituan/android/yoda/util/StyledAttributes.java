package com.meituan.android.yoda.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.StyleRes;
import android.support.annotation.StyleableRes;
import android.util.AttributeSet;

/**
 * Wraps a TypedArray. Every getter catches exceptions and returns its default, which includes
 * calls made after recycle().
 */
public class StyledAttributes {
    static {
        com.meituan.android.paladin.b.a("e9d960e5594f743c22340a76894be8e5");
    }

    private TypedArray typedArray;

    private StyledAttributes(Context context, AttributeSet attrs, @StyleableRes int[] attributes, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        typedArray = context.obtainStyledAttributes(attrs, attributes, defStyleAttr, defStyleRes);
    }

    /**
     * 获取属性集合{@link StyledAttributes}
     *
     * @param context    上下文
     * @param attributes XML中引用的自定义属性静态引用数组
     * @return 属性封装
     */
    public static StyledAttributes obtain(Context context, @StyleableRes int[] attributes) {

        // With no AttributeSet and no default style, values come only from the context's theme.
        return new StyledAttributes(context, null, attributes, 0, 0);
    }

    /**
     * 获取属性集合{@link StyledAttributes}
     *
     * @param context    上下文
     * @param attrs      XML中引用的自定义属性集
     * @param attributes XML中引用的自定义属性静态引用数组
     * @return 属性封装
     */
    public static StyledAttributes obtain(Context context, AttributeSet attrs, @StyleableRes int[] attributes) {
        return new StyledAttributes(context, attrs, attributes, 0, 0);
    }

    /**
     * 获取属性集合{@link StyledAttributes}
     *
     * @param context       上下文
     * @param attrs         XML中引用的自定义属性集
     * @param attributes    XML中引用的自定义属性静态引用数组
     * @param defStyleAttr  –Default style to apply to this view. If 0, no style
     *                      will be applied (beyond what is included in the theme). This may either be
     *                      an attribute resource, whose value will be retrieved from the current
     *                      theme, or an explicit style resource.
     * @param defStyleResId –A resource identifier of a style resource that
     *                      supplies default values for the view, used only if
     *                      defStyleAttr is 0 or can not be found in the theme. Can be 0 to not
     *                      look for defaults.
     * @return 属性封装
     */
    public static StyledAttributes obtain(Context context, AttributeSet attrs, @StyleableRes int[] attributes, @AttrRes int defStyleAttr,
                                          @StyleRes int defStyleResId) {
        return new StyledAttributes(context, attrs, attributes, defStyleAttr, defStyleResId);
    }

    public int getColor(@StyleableRes int index, int defaultColor) {
        try {
            // A value that cannot be read as a color falls back to defaultColor instead of
            // throwing.
            return typedArray.getColor(index, defaultColor);
        } catch (Exception e) {
            return defaultColor;
        }
    }

    public float getDimension(@StyleableRes int index, float defaultDimension) {
        try {
            return typedArray.getDimension(index, defaultDimension);
        } catch (Exception e) {
            return defaultDimension;
        }
    }

    public Drawable getDrawable(@StyleableRes int index) {
        try {
            return typedArray.getDrawable(index);
        } catch (Exception e) {
            // Returns null both when the attribute is unset and when reading fails.
            return null;
        }
    }

    public int getInt(@StyleableRes int index, int defaultValue) {
        try {
            return typedArray.getInt(index, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public int getResourceId(@StyleableRes int index, int defaultValue) {
        try {
            return typedArray.getResourceId(index, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public boolean getBoolean(@StyleableRes int index, boolean defaultValue) {
        try {
            return typedArray.getBoolean(index, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Returns null when the attribute is unset but "" when reading throws, so callers must handle
     * both.
     */
    public String getString(@StyleableRes int index) {
        try {
            return typedArray.getString(index);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Call once when done. The TypedArray goes back to the pool, and afterwards the getters fall
     * back to their defaults.
     */
    public void recycle() {
        typedArray.recycle();
    }
}
