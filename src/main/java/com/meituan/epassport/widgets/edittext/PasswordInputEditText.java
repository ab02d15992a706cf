/*
 * Password field that keeps a row of right-side icons in step with its state: a clear icon while
 * enabled with text, and an eye icon showing whether the password is visible. Each refresh
 * rebuilds the icon array with getIcons, then derives per-icon sizes and click listeners from it
 * by identity. It hands all three parallel arrays to setRightCompoundDrawables. Refreshes happen
 * on construction, after every text edit, on focus change and when either visibility flag flips.
 * The eye toggles between visible and hidden password input unless a caller's shown-icon listener
 * takes over, and the clear icon empties the text unless a clear-icon listener is set.
 */
package com.meituan.epassport.widgets.edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.dppos.R;

import java.util.ArrayList;

public class PasswordInputEditText extends MultipleDrawableEditText {

    /**
     * Defaults come from the inherited largePadding and are replaced by XML dimensions in
     * initAttributes when attributes are supplied.
     */
    private int clearIconWidth = largePadding;
    private int clearIconHeight = largePadding;
    private int shownIconWidth = largePadding;
    private int shownIconHeight = largePadding;

    /**
     * Picks both the input type and which eye drawable getIcons adds; protected so
     * PermissionTextView can force it to true.
     */
    protected boolean passwordShown;

    private Drawable clearIcon;
    private Drawable closeEyeIcon;
    /**
     * Protected and reassignable so a subclass can swap the drawable after construction; the
     * identity checks in getIconSizes and getIconListeners read this field at call time, so a
     * swapped drawable still gets the eye size and listener.
     */
    protected Drawable openEyeIcon;

    private OnClickListener clearIconClickListener;
    private OnClickListener shownIconClickListener;
    /**
     * Internal listeners handed to the drawables; they look up the two caller overrides at click
     * time, so overrides set later take effect without a refresh.
     */
    private OnClickListener clearClickListener;
    private OnClickListener eyeClickListener;

    /**
     * Reused list holding the icons from the most recent getIcons call; onFocusChanged reads it
     * right after calling getIcons.
     */
    private ArrayList<Drawable> activeIcons;
    private boolean showClearIcon = true;
    private boolean showEyeIcon = true;

    static {
        com.meituan.android.paladin.b.a("141ff5d9c16964f41e00b6d31b5c879f");
    }

    public PasswordInputEditText(Context context) {
        super(context);
        initAttributes(null);
    }

    public PasswordInputEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public PasswordInputEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    public void setOnClearIconClickListener(OnClickListener clearIconClickListener) {
        this.clearIconClickListener = clearIconClickListener;
    }

    public void setOnShownIconClickListener(OnClickListener shownIconClickListener) {
        this.shownIconClickListener = shownIconClickListener;
    }

    private void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            // TypedArray indices follow positions in this array: 0 clear height, 1 clear width, 2
            // shown height, 3 shown width, 4 the initially-shown flag.
            int[] attrIDs = new int[]{
                    R.attr.piet_iconClearHeight, R.attr.piet_iconClearWidth,
                    R.attr.piet_iconShownHeight, R.attr.piet_iconShownWidth, R.attr.piet_isShownText,
            };
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, attrIDs);
            clearIconWidth = typedArray.getDimensionPixelSize(1, largePadding);
            clearIconHeight = typedArray.getDimensionPixelSize(0, largePadding);
            shownIconWidth = typedArray.getDimensionPixelSize(3, largePadding);
            shownIconHeight = typedArray.getDimensionPixelSize(2, largePadding);
            passwordShown = typedArray.getBoolean(4, false);
            typedArray.recycle();
        }
        clearIcon = getContext().getResources().getDrawable(com.meituan.android.paladin.b.a(R.drawable.epassport_selector_clear_text));
        closeEyeIcon = getContext().getResources().getDrawable(com.meituan.android.paladin.b.a(R.drawable.epassport_pretty_close_eye_icon));
        openEyeIcon = getContext().getResources().getDrawable(com.meituan.android.paladin.b.a(R.drawable.epassport_pretty_open_eye_icon));

        Drawable[] icons = getIcons();
        // Must be created before the first setRightCompoundDrawables call, because
        // getIconListeners copies these fields into the listener array.
        clearClickListener = new ClearClickListener();
        eyeClickListener = new EyeClickListener();
        setRightCompoundDrawables(icons, getIconSizes(icons), getIconListeners(icons));
        // Passes true for dolt so the initial input type applies even if the view starts disabled.
        updateInputType(passwordShown, true);

        this.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Rebuilds icons after each edit so the clear icon tracks emptiness, e.g. typing "a"
            // into an empty field turns [closeEyeIcon] into [clearIcon, closeEyeIcon].
            @Override
            public void afterTextChanged(Editable s) {
                Drawable[] icons = getIcons();
                setRightCompoundDrawables(icons, getIconSizes(icons), getIconListeners(icons));
            }
        });
    }

    /**
     * 更新密码框的隐藏回显
     *
     * @param passwordShown
     */
    protected void updateInputType(boolean passwordShown, boolean dolt) {
        // Clicks pass false, so a disabled view keeps its input type; dolt true forces the change
        // regardless.
        if (!isEnabled() && !dolt) {
            return;
        }
        if (passwordShown) {
            setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {
            setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
        // Changing the input type can move the caret, so it is placed after the last character;
        // empty text has nothing to position.
        Editable text = getText();
        if (!TextUtils.isEmpty(text)) {
            Selection.setSelection(text, text.length());
        }
    }

    /**
     * Result order is clear icon, then eye icon; a disabled view yields an empty array, for which
     * the size and listener helpers return null. Example: enabled, text "ab", both flags true,
     * passwordShown false gives [clearIcon, closeEyeIcon].
     */
    private Drawable[] getIcons() {
        if (activeIcons == null) {
            activeIcons = new ArrayList<>();
        }
        activeIcons.clear();
        if (!isEnabled()) {
            return activeIcons.toArray(new Drawable[0]);
        }
        if (!TextUtils.isEmpty(getText().toString()) && showClearIcon) {
            activeIcons.add(clearIcon);
        }
        if (showEyeIcon) {
            if (passwordShown) {
                activeIcons.add(openEyeIcon);
            } else {
                activeIcons.add(closeEyeIcon);
            }
        }
        return activeIcons.toArray(new Drawable[activeIcons.size()]);
    }

    /**
     * One {width, height} pair per icon: clear icon uses the clear dimensions, either eye icon the
     * shown dimensions, any other drawable its intrinsic size. Null or empty input yields null,
     * not an empty array.
     */
    private int[][] getIconSizes(Drawable[] icons) {
        if (icons == null || icons.length <= 0) {
            return null;
        }
        int[][] sizes = new int[icons.length][];
        for (int index = 0; index < icons.length; index++) {
            Drawable icon = icons[index];
            sizes[index] = new int[2];
            if (icon == clearIcon) {
                sizes[index][0] = clearIconWidth;
                sizes[index][1] = clearIconHeight;
            } else if (icon == closeEyeIcon || icon == openEyeIcon) {
                sizes[index][0] = shownIconWidth;
                sizes[index][1] = shownIconHeight;
            } else {
                sizes[index][0] = icon.getIntrinsicWidth();
                sizes[index][1] = icon.getIntrinsicHeight();
            }
        }
        return sizes;
    }

    /**
     * Parallel to icons: clear icon maps to clearClickListener, either eye icon to
     * eyeClickListener, anything else to null; null or empty input yields null.
     */
    private OnClickListener[] getIconListeners(Drawable[] icons) {
        if (icons == null || icons.length <= 0) {
            return null;
        }
        OnClickListener[] listeners = new OnClickListener[icons.length];
        for (int index = 0; index < icons.length; index++) {
            Drawable icon = icons[index];
            if (icon == clearIcon) {
                listeners[index] = clearClickListener;
            } else {
                if (icon == closeEyeIcon || icon == openEyeIcon) {
                    listeners[index] = eyeClickListener;
                } else {
                    listeners[index] = null;
                }
            }
        }
        return listeners;
    }

    private class ClearClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (!isEnabled()) { //禁用的时候，直接返回
                return;
            }
            if (clearIconClickListener != null) {
                clearIconClickListener.onClick(v);
            } else {
                // Emptying the text fires afterTextChanged, whose refresh then drops the clear
                // icon.
                setText("");
            }
        }
    }

    private class EyeClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // The caller's listener replaces the built-in toggle only while it is set and the view
            // is enabled; otherwise passwordShown is inverted and passed to updateInputType with
            // dolt false.
            if (null != shownIconClickListener && isEnabled()) {
                shownIconClickListener.onClick(v);
            } else {
                passwordShown = !passwordShown;
                updateInputType(passwordShown, false);

            }
        }
    }

    /**
     * Rebuilds only when the flag really changes.
     */
    public void setShowClearIcon(boolean showClearIcon) {
        if (this.showClearIcon != showClearIcon) {
            this.showClearIcon = showClearIcon;
            Drawable[] icons = getIcons();
            setRightCompoundDrawables(icons, getIconSizes(icons), getIconListeners(icons));
        }
    }

    public void setShowEyeIcon(boolean showEyeIcon) {
        if (this.showEyeIcon != showEyeIcon) {
            this.showEyeIcon = showEyeIcon;
            Drawable[] icons = getIcons();
            setRightCompoundDrawables(icons, getIconSizes(icons), getIconListeners(icons));
        }
    }

    protected void updatePadding() {
        Drawable[] icons = getIcons();
        setRightCompoundDrawables(icons, getIconSizes(icons), getIconListeners(icons));
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // getIcons refills activeIcons, so the check below sees the current set. Losing focus
        // drops just the clear icon, e.g. [clearIcon, closeEyeIcon] becomes [closeEyeIcon];
        // regaining focus rebuilds the full set.
        Drawable[] icons = getIcons();
        if (!focused && activeIcons.contains(clearIcon)) {
            activeIcons.remove(clearIcon);
            icons = activeIcons.toArray(new Drawable[activeIcons.size()]);
        }
        setRightCompoundDrawables(icons, getIconSizes(icons), getIconListeners(icons));
    }

}
