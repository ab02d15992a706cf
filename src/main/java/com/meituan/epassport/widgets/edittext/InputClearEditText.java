/*
 * An EditText that shows a clear icon at its right edge only while it holds text and is enabled,
 * and that rebuilds its icon set at construction, after every text edit, and on each focus change.
 * Each rebuild passes three parallel arrays to setRightCompoundDrawables: the icons, a width and
 * height per icon, and a click listener per icon. Losing focus always hides the icon. Tapping the
 * icon runs the caller's listener if one is set, otherwise it empties the field.
 */
package com.meituan.epassport.widgets.edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

import java.util.ArrayList;

public class InputClearEditText extends MultipleDrawableEditText {


    static {
        b.a("c8b87777a8e56871dcb4eeccec7d6c04");
    }

    /**
     * Both sizes start at the parent's largePadding and keep it when there are no attributes or an
     * attribute is absent.
     */
    private int iconWidth = largePadding;
    private int iconHeight = largePadding;
    private Drawable clearIcon;
    private View.OnClickListener userClickListener;
    private View.OnClickListener clearClickListener;

    private ArrayList<Drawable> iconList;

    public InputClearEditText(Context context) {
        super(context);
        initAttributes(null);
    }

    public InputClearEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public InputClearEditText(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            // TypedArray indices follow this array's order, so index 0 is the height and index 1
            // the width, as read below.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, new int[]{R.attr.icet_iconHeight, R.attr.icet_iconWidth});
            iconWidth = typedArray.getDimensionPixelSize(1, largePadding);
            iconHeight = typedArray.getDimensionPixelSize(0, largePadding);
            typedArray.recycle();
        }

        // Sizes and listeners are matched to this exact object by reference, so it must stay the
        // single clear icon instance.
        clearIcon = getContext().getResources().getDrawable(b.a(R.drawable.epassport_selector_clear_text));
        clearClickListener = new ClearClickListener();

        Drawable[] drawables = getIcons();
        setRightCompoundDrawables(drawables, getIconSizes(drawables), getIconListeners(drawables));

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Rebuilding after every edit makes the icon appear on the first typed character
                // and vanish once the text is emptied; this path does not check focus.
                Drawable[] drawables = getIcons();
                setRightCompoundDrawables(drawables, getIconSizes(drawables), getIconListeners(drawables));
            }
        });
    }

    /**
     * A non-null listener replaces the default clearing; setting null restores it.
     */
    public void setOnClearIconClickListener(View.OnClickListener onClickListener) {
        this.userClickListener = onClickListener;
    }

    /**
     * 获取 icon 资源数组
     */
    private Drawable[] getIcons() {
        // The list is reused and cleared on each call, so it never holds more than one entry.
        if (iconList == null) {
            iconList = new ArrayList<>();
        }
        iconList.clear();

        // For example, text "ab" while enabled gives a one-element array holding clearIcon, and
        // empty text gives a zero-length array.
        if (!TextUtils.isEmpty(getText().toString()) && isEnabled()) {
            iconList.add(clearIcon);
        }

        Drawable[] iconArray = new Drawable[iconList.size()];
        return iconList.toArray(iconArray);
    }

    private int[][] getIconSizes(Drawable[] drawables) {
        // A zero-length input yields null rather than an empty array, and that null is passed on
        // as is.
        if (drawables == null || drawables.length <= 0) {
            return null;
        }
        int[][] sizes = new int[drawables.length][];
        for (int i = 0; i < drawables.length; i++) {
            Drawable drawable = drawables[i];
            // Each row is a {width, height} pair at the same index as its drawable.
            sizes[i] = new int[2];
            //自定义图标
            if (drawable == clearIcon) {
                //指定大小
                sizes[i][0] = iconWidth;
                sizes[i][1] = iconHeight;
            } else {
                //本身大小
                sizes[i][0] = drawable.getIntrinsicWidth();
                sizes[i][1] = drawable.getIntrinsicHeight();
            }
        }
        return sizes;
    }

    private OnClickListener[] getIconListeners(Drawable[] drawables) {
        if (drawables == null || drawables.length <= 0) {
            return null;
        }
        // Listeners line up index by index with the drawables; any icon other than clearIcon gets
        // null.
        OnClickListener[] listeners = new OnClickListener[drawables.length];
        for (int i = 0; i < drawables.length; i++) {
            Drawable drawable = drawables[i];
            //自定义图标
            if (drawable == clearIcon) {
                listeners[i] = clearClickListener;
            } else {
                listeners[i] = null;
            }
        }
        return listeners;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // When unfocused, the empty array makes both helpers return null, so the icon is hidden
        // even if text remains.
        Drawable[] drawables = focused ? getIcons() : new Drawable[0];
        setRightCompoundDrawables(drawables, getIconSizes(drawables), getIconListeners(drawables));
    }

    private class ClearClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // userClickListener is read at click time, so a listener set after construction still
            // takes effect.
            if (userClickListener != null) {
                userClickListener.onClick(view);
            } else {
                // Emptying the text fires the TextWatcher, which then rebuilds with no icon.
                setText("");
            }
        }
    }

}
