/*
 * Abstract auto-complete text field that paints its own left icon, right clear icon and bottom
 * divider on the canvas, and handles touches near its right edge itself. The attribute
 * constructors read the styled attributes, decode the icon bitmaps, compute padding, create the
 * paints and install the right compound drawable, in that order; the one-argument constructor
 * skips all of it. onDraw paints the extras beneath the text and then applies the left-icon
 * padding once. onTouchEvent rebuilds touchRegion on every event, tracks a press that began inside
 * it, and on lift calls the subclass's onClearAreaTouched and the registered
 * OnRightIconClickListener depending on where the finger lands.
 */
package com.meituan.epassport.core.view.basis;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.core.view.ViewUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BasicInputText extends android.support.v7.widget.AppCompatAutoCompleteTextView {

    //bitmap maxsize
    private int leftIconMaxSize;
    /**
     * Together with leftIconMaxSize, the pixel cap handed to ViewUtils.decodeScaledBitmap for each
     * icon.
     */
    private int rightIconMaxSize;
    //left Icon&Right Icon
    protected Bitmap leftIconBitmap;
    /**
     * Decoded once in initAttributes. leftIconBitmap is null without left_icon_resource_id, and
     * rightIconBitmap's width sizes the touch regions.
     */
    protected Bitmap rightIconBitmap;
    //第一次删除
    protected boolean clearFirstTime;
    //padding
    private int leftIconPadding;
    private int rightIconPadding;
    /**
     * The configured right padding, kept so updateRightDrawable can restore rightIconPadding after
     * hiding set it to 0.
     */
    private int configuredRightIconPadding;
    // base padding
    private int basePaddingLeft;
    /**
     * Sides taken from android:padding*, with android:padding as the fallback for each one; onDraw
     * reapplies them along with the left-icon inset.
     */
    private int basePaddingTop;
    private int basePaddingRight;
    private int basePaddingBottom;
    Paint fillPaint;
    Paint linePaint;
    /**
     * Stroke thickness, which is also the distance of the line above the bottom edge in onDraw.
     */
    private int bottomLineWidth;
    private int bottomLineLeftPadding;
    private
    @ColorInt
    int bottomLineColor;
    private OnRightIconClickListener rightIconClickListener;
    private Drawable defaultRightDrawable;
    private Drawable currentRightDrawable;
    private boolean rightVisible = true;
    private boolean hasBottomLine;
    /**
     * Left padding that clears the left icon: icon width + leftIconPadding + basePaddingLeft.
     */
    private int contentPaddingLeft;
    /**
     * Holds [left, top, right, bottom] of the right-edge touch area; it is rebuilt at the start of
     * each onTouchEvent and is null until the first touch.
     */
    private float[] touchRegion;
    /**
     * pressedInRight marks a gesture that began in touchRegion and is consumed until it ends;
     * pressedInIcon means the finger is still inside that region and is cleared on the first move
     * out.
     */
    private boolean pressedInRight;
    private boolean pressedInIcon;
    private int rightIconResId;
    /**
     * One-shot guard for the padding change in onDraw.
     */
    private AtomicBoolean paddingApplied = new AtomicBoolean(false);

    public BasicInputText(Context context) {
        super(context);
    }

    public BasicInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public BasicInputText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    public boolean isRightVisible() {
        return rightVisible;
    }

    //初始化整个View绘制相关属性
    private void initAttributes(Context context, AttributeSet attrs) {
        // The indices read below follow positions in this array; for example, 5 is
        // input_left_max_icon_size and 10 is right_icon_resource_id.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{
                R.attr.bottom_line_color,
                R.attr.bottom_line_left_padding,
                R.attr.bottom_line_width,
                R.attr.clear_content_first_time,
                R.attr.has_bottom_line,
                R.attr.input_left_max_icon_size,
                R.attr.input_right_max_icon_size,
                R.attr.left_icon_padding,
                R.attr.left_icon_resource_id,
                R.attr.right_icon_padding,
                R.attr.right_icon_resource_id
        });
        // 加载maxsize
        leftIconMaxSize = typedArray.getDimensionPixelSize(5, getResources().getDimensionPixelSize(R.dimen.dp_24));
        rightIconMaxSize = typedArray.getDimensionPixelSize(6, getResources().getDimensionPixelSize(R.dimen.dp_24));
        // 加载padding
        leftIconPadding = typedArray.getDimensionPixelSize(7, getResources().getDimensionPixelSize(R.dimen.dp_24));
        rightIconPadding = typedArray.getDimensionPixelSize(9, getResources().getDimensionPixelSize(R.dimen.dp_12));
        configuredRightIconPadding = rightIconPadding;
        //加载BottomLine
        bottomLineLeftPadding = typedArray.getDimensionPixelSize(1, getResources().getDimensionPixelSize(R.dimen.dp_12));
        bottomLineWidth = typedArray.getDimensionPixelSize(2, ViewUtils.dpToPx(getContext(), 0.5F));
        hasBottomLine = typedArray.getBoolean(4, true);
        bottomLineColor = typedArray.getColor(0, getResources().getColor(R.color.epassport_divider_color));
        //加载Icon
        int leftIconResId = typedArray.getResourceId(8, -1);
        // Without an attribute, the right icon defaults to the clear icon resolved through
        // PaladinResources, so rightIconBitmap is normally present.
        rightIconResId = typedArray.getResourceId(10, PaladinResources.resolve(R.drawable.epassport_account_ic_clear_enabled));
        //leftIcon
        leftIconBitmap = ViewUtils.decodeScaledBitmap(getContext(), leftIconMaxSize, leftIconResId);
        //rightIcon
        rightIconBitmap = ViewUtils.decodeScaledBitmap(getContext(), rightIconMaxSize, rightIconResId);
        clearFirstTime = typedArray.getBoolean(3, false);
        typedArray.recycle();
        //rightIcon
        defaultRightDrawable = getCompoundDrawables()[2];
        //设置padding
        initPadding(context, attrs);
        initPaints();//paint
        updateRightDrawable();
        setupEditorActionListener();
        // From Android Q onward, the field opts out of system autofill.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_NO);
        }
    }

    //键盘跳转
    private void setupEditorActionListener() {
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // getNextFocusForwardId is -1 (View.NO_ID) when none is set. When one is set, the
                // keyboard's GO action clicks that view and is consumed; any other action falls
                // through to default handling.
                if (actionId == EditorInfo.IME_ACTION_GO && getNextFocusForwardId() != -1) {
                    getRootView().findViewById(getNextFocusForwardId()).performClick();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    //初始化Drawable
    public void updateRightDrawable() {
        // Hiding removes the drawable and sets the padding to 0 (a configured 12px becomes 0), so
        // the touch regions shrink to the bare icon width.
        currentRightDrawable = rightVisible ? defaultRightDrawable : null;
        rightIconPadding = rightVisible ? configuredRightIconPadding : 0;
        setCompoundDrawablesWithIntrinsicBounds(null, null, currentRightDrawable, null);
    }
    //初始化Paint
    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(bottomLineColor);
        // The stroke is at least 0.5dp in pixels; at density 3 the floor is 2px, so a 1px
        // attribute is drawn 2px thick.
        int w = bottomLineWidth > ViewUtils.dpToPx(getContext(), 0.5F) ? bottomLineWidth : ViewUtils.dpToPx(getContext(), 0.5F);
        linePaint.setStrokeWidth(w);
    }
    //初始化padding
    private void initPadding(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{
                android.R.attr.padding,
                android.R.attr.paddingLeft,
                android.R.attr.paddingTop,
                android.R.attr.paddingRight,
                android.R.attr.paddingBottom
        });
        // android:padding is the default for each unset side, and with neither attribute every
        // side is 0.
        int initialPadding = typedArray.getDimensionPixelSize(0, 0);
        basePaddingLeft = typedArray.getDimensionPixelSize(1, initialPadding);
        basePaddingTop = typedArray.getDimensionPixelSize(2, initialPadding);
        basePaddingRight = typedArray.getDimensionPixelSize(3, initialPadding);
        basePaddingBottom = typedArray.getDimensionPixelSize(4, initialPadding);
        // For example, a 24px icon, 24px leftIconPadding and 8px base padding give 56.
        contentPaddingLeft = (leftIconBitmap != null ? leftIconBitmap.getWidth() : 0) + leftIconPadding + basePaddingLeft;
        typedArray.recycle();
    }
    //BitMap垂直居中时的top
    private int centerVertically(Bitmap bitmap) {
        // Uses integer division; a height of 100 and a 24px bitmap give a top of 38.
        return (getHeight() - bitmap.getHeight()) / 2;
    }

    //绘制整个view
    @Override
    protected void onDraw(Canvas canvas) {
        // The canvas is translated by the horizontal scroll, so adding scrollX keeps the icons and
        // line fixed while the text scrolls.
        int scrollX = getScrollX();
        //绘制left icon
        if (leftIconBitmap != null) {
            canvas.drawBitmap(leftIconBitmap, scrollX + basePaddingLeft, centerVertically(leftIconBitmap), fillPaint);
        }
        //绘制right icon
        if (rightIconBitmap != null && !TextUtils.isEmpty(getText()) && hasFocus()) {
            // Drawn only while focused with text, to the left of the compound padding and
            // rightIconPadding; width 600, padding 12, bitmap 24 and compound padding 40 give x =
            // 524.
            int left = getWidth() - rightIconPadding - rightIconBitmap.getWidth() - getCompoundPaddingRight();
            canvas.drawBitmap(rightIconBitmap, scrollX + left, centerVertically(rightIconBitmap), fillPaint);
        }
        //绘制BottomLine
        if (hasBottomLine) {
            float startX = bottomLineLeftPadding;
            // The line sits bottomLineWidth above the bottom edge and runs from
            // bottomLineLeftPadding to getRight().
            float startY = getHeight() - bottomLineWidth;
            float stopX = getRight();
            float stopY = startY;
            canvas.drawLine(scrollX + startX, startY, scrollX + stopX, stopY, linePaint);
        }
        // Called after the extras so the text is painted over them.
        super.onDraw(canvas);
        // Only views with a left icon get the shifted padding, and only on their first draw, which
        // moves the text start past the icon.
        if (leftIconBitmap != null && paddingApplied.compareAndSet(false, true)) {
            setPadding(contentPaddingLeft, basePaddingTop, basePaddingRight, basePaddingBottom);
        }

    }
    //触摸相关事件
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        // Rebuilt on each event so the region follows the current size, padding and right-icon
        // visibility.
        updateTouchRegion();
        // Events outside the view's bounds skip the switch, except that a lift or cancel clears
        // both press flags below.
        boolean pressedInside = isEnabled() && motionEvent.getY() > 0 && motionEvent.getY() < getHeight() && motionEvent.getX() < getWidth();
        if (pressedInside) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // A press starting in the right region is consumed and never reaches
                    // super.onTouchEvent; a press elsewhere falls through.
                    if (isTouchInIconBounds(motionEvent)) {
                        pressedInIcon = true;
                        pressedInRight = true;
                        return true;
                    }
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    // Leaving the region disarms the lift actions, but pressedInRight still
                    // consumes the rest of the gesture.
                    if (pressedInIcon && !isTouchInIconBounds(motionEvent)) {
                        pressedInIcon = false;
                    }
                    if (pressedInRight) {
                        return true;
                    }
                }
                break;
                case MotionEvent.ACTION_UP: {
                    if (pressedInIcon) {
                        // Both checks run, so a lift inside both the clear area and the right
                        // drawable area fires both callbacks.
                        if (hasFocus() && isTouchInClearArea(motionEvent)) {
                            onClearAreaTouched();
                        }
                        //点击了Drawable 且设置了右侧DrawableListener
                        if (isTouchInRightDrawable(motionEvent) && rightIconClickListener != null) {
                            rightIconClickListener.onClick(this);
                        }
                        pressedInIcon = false;
                    }
                    // Consumes the lift that ends a right-region gesture, so the text field never
                    // sees it.
                    if (pressedInRight) {
                        pressedInRight = false;
                        return true;
                    }
                    pressedInRight = false;
                }
                break;
                case MotionEvent.ACTION_CANCEL: {
                    // A cancelled gesture clears both flags so the next press starts fresh.
                    pressedInRight = false;
                    pressedInIcon = false;
                }
                break;
            }

        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            pressedInRight = false;
            pressedInIcon = false;
        }
        // getOffsetForPosition returns -1 when no text layout exists yet, and the event is then
        // refused.
        if (getOffsetForPosition(motionEvent.getX(), motionEvent.getY()) < 0) {
            return false;
        }
        return super.onTouchEvent(motionEvent);
    }

    protected abstract void onClearAreaTouched();
    //“删除”区域按下
    protected boolean isTouchInClearArea(MotionEvent motionEvent) {
        // Relies on touchRegion from updateTouchRegion, which onTouchEvent runs before calling
        // this.
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        float left = touchRegion[0];
        float right;
        // A compound right drawable makes compound padding exceed plain padding; the clear area
        // then spans from touchRegion's left over the icon plus half its padding, for example 520
        // + 24 + 6 = 550.
        if (getCompoundPaddingRight() != getPaddingRight()) {
            //有原生的或自定义的DrawableRight  区域只到DrawableRight之前
            right = left + getRightIconWidth() + rightIconPadding / 2f;
        } else {
            //无DrawableRight 画布直接拉到全屏
            right = getWidth();
        }
        float top = 0;
        float bottom = touchRegion[3];
        RectF rightIconTouchableRect = new RectF(left, top, right, bottom);
        return rightIconTouchableRect.contains(x, y);
    }
    //右侧点击区域 (原生/自定义）
    private boolean isTouchInRightDrawable(MotionEvent motionEvent) {
        // With no drawable shown, there is no right-drawable click.
        if (currentRightDrawable == null) {
            return false;
        }
        float right = touchRegion[2];
        // Uses the integer half of rightIconPadding minus a 2px margin; width 600, compound
        // padding 40 and padding 12 give left 552 and right 600.
        float left = getWidth() - getCompoundPaddingRight() - rightIconPadding / 2 - 2;
        float top = 0;
        float bottom = touchRegion[3];
        RectF rightIconTouchableRect = new RectF(left, top, right, bottom);
        return rightIconTouchableRect.contains(motionEvent.getX(), motionEvent.getY());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    //点击区域
    private void updateTouchRegion() {
        touchRegion = new float[4];
        // Leaves 4px of slack on the left; for example, 600 - 12 - 40 - 24 - 4 = 520.
        float left = getWidth() - rightIconPadding - getCompoundPaddingRight() - getRightIconWidth() - 4;
        float right = getWidth();
        float top = 0;
        float bottom = getHeight();
        touchRegion[0] = left;
        touchRegion[1] = top;
        touchRegion[2] = right;
        touchRegion[3] = bottom;
    }

    private boolean isTouchInIconBounds(MotionEvent motionEvent) {
        // Before the first touch there is no region, so nothing counts as inside it.
        if (touchRegion == null) {
            return false;
        }
        RectF rightIconTouchableRect = new RectF(touchRegion[0], touchRegion[1], touchRegion[2], touchRegion[3]);
        return rightIconTouchableRect.contains(motionEvent.getX(), motionEvent.getY());
    }
    //获得图片宽度
    private int getRightIconWidth() {
        return rightIconBitmap == null ? 0 : rightIconBitmap.getWidth();
    }

    //设置是否展示
    public void setRightCompoundDrawableVisibility(boolean visible) {
        // UserNameInputText uses this to show the right icon only when login history exists.
        rightVisible = visible;
        updateRightDrawable();
    }

    //设置隐藏/显示图标
    public void setToggleDrawable(Drawable toggleDrawable) {
        // Replaces the drawable captured from XML; it stays hidden while rightVisible is false.
        defaultRightDrawable = toggleDrawable;
        updateRightDrawable();
    }

    //添加监听
    public void setOnRightCompoundDrawableListen(OnRightIconClickListener rightIconClickListen) {

        // Replaces any earlier listener, and null turns off right-drawable clicks.
        this.rightIconClickListener = rightIconClickListen;
    }

    /**
     * Called on a lift inside the right drawable area after a press that began in the right touch
     * region.
     */
    public interface OnRightIconClickListener {
        void onClick(View v);
    }

}
