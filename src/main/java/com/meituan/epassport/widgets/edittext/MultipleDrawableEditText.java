/*
 * An auto-complete text field that draws a row or column of icons on each of its four sides and
 * calls a separate click listener for each icon. Each side's setter stores the drawables, sizes
 * and listeners, renders them once into one combined bitmap through createCompoundInfo, and then
 * widens the view's padding so the text stays clear of the icons. onDraw places each side's bitmap
 * in the strip between the base padding and the text area and records that position in the side's
 * bounds. Touch handling reuses those bounds: it records the side on ACTION_DOWN and, on ACTION_UP
 * over the same side, maps the point into the bitmap to find which icon's listener to call.
 * Hit-testing therefore matches on-screen positions only after onDraw has run at least once.
 */
package com.meituan.epassport.widgets.edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

import java.util.Locale;

/**
 * 支持多个drawable，以及每个drawable单独监听事件。<br/>
 * Support multiple compound drawables per side, each with its own click listener.
 */
public class MultipleDrawableEditText extends AppCompatAutoCompleteTextView {

    public static final String TAG;

    static {
        b.a("e77175ac6cab861755c77f22b73dca7e");
        // Used as the log tag for the ACTION_UP logging in onTouchEvent.
        TAG = MultipleDrawableEditText.class.getSimpleName();
    }

    /**
     * Each constructor captures the padding present right after the superclass constructor. When
     * attrs are given, it also reads the custom spacing attributes; without attrs the
     * dimension-resource defaults remain.
     */
    public MultipleDrawableEditText(Context context) {
        super(context);
        initAttributes(null);
    }

    public MultipleDrawableEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public MultipleDrawableEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    // The orientation of compound drawable
    @IntDef({ LinearLayout.HORIZONTAL, LinearLayout.VERTICAL })
    private @interface OrientationMode {
    }

    /**
     * Holds one side's pre-rendered icons. rects gives each icon's area in bitmap coordinates, and
     * bounds gives where the bitmap was last drawn in scrolled view coordinates, which touch
     * handling hit-tests against.
     */
    private static class CompoundDrawableInfo {
        Rect[] rects; // The rect information of given drawable.
        Bitmap bitmap; // The bitmap contain the integrated drawable info
        Rect bounds; // The actual region of the bitmap
        @OrientationMode
        int orientation;
        int gravity; // The gravity of bitmap
        private Rect bitmapBoundsCache; // Reused source rect of the bitmap

        /**
         * Returns the whole-bitmap source rectangle for Canvas.drawBitmap, reusing one Rect per
         * info so onDraw allocates nothing. It is reset on every call, so it always matches the
         * bitmap's current size.
         */
        private Rect getBitmapBounds() {
            if (bitmapBoundsCache == null) {
                bitmapBoundsCache = new Rect();
            }
            bitmapBoundsCache.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            return bitmapBoundsCache;
        }
    }

    /**
     * Resolved from dimension resources when the instance is created, and used as defaults for the
     * per-side fields below. These must be declared before those fields because instance
     * initializers run in textual order.
     */
    protected final int smallPadding = getResources().getDimensionPixelSize(R.dimen.dp_3);
    protected final int mediumPadding = getResources().getDimensionPixelSize(R.dimen.dp_5);
    protected final int largePadding = getResources().getDimensionPixelSize(R.dimen.dp_15);

    /**
     * Each is non-null exactly when its side has at least one drawable. The matching has* flag is
     * set in step, and onDraw dereferences an info only when its flag is true.
     */
    private CompoundDrawableInfo leftInfo, rightInfo, topInfo, bottomInfo;
    /**
     * For each side, padding is the gap between that side's icons and the text, and space is the
     * gap between neighbouring icons. Both can be overridden from XML or by the six-argument
     * setters.
     */
    private int leftPadding = smallPadding, leftSpace = mediumPadding;
    private int topPadding = smallPadding, topSpace = mediumPadding;
    private int rightPadding = smallPadding, rightSpace = mediumPadding;
    private int bottomPadding = smallPadding, bottomSpace = mediumPadding;
    /**
     * Icon size given to every icon by the two-argument setters.
     */
    private int drawablesWidth = largePadding, drawablesHeight = largePadding;
    private boolean touchHandled = false;
    private Rect drawRect = new Rect(); // The cache to calculate the bounds of drawable positions.
    public boolean hasLeft;
    public boolean hasTop;
    public boolean hasRight;
    public boolean hasBottom;
    /**
     * Kept alongside the rendered bitmaps because the padding getters recompute each side's extent
     * from them on every call.
     */
    private Drawable[] leftDrawables;
    private Drawable[] rightDrawables;
    private Drawable[] topDrawables;
    private Drawable[] bottomDrawables;
    /**
     * Each entry is {width, height} for the icon at the same index. A null entry, or a null array,
     * means the drawable's intrinsic size is used.
     */
    private int[][] leftSizes;
    private int[][] topSizes;
    private int[][] rightSizes;
    private int[][] bottomSizes;
    /**
     * Matched to drawables by index; a shorter array or a null entry means that icon has no
     * callback.
     */
    private OnClickListener[] leftListeners;
    private OnClickListener[] rightListeners;
    private OnClickListener[] topListeners;
    private OnClickListener[] bottomListeners;
    // The side pressed on ACTION_DOWN: 1 left, 2 top, 3 right, 4 bottom, -1 none
    int pressedSide;

    /**
     * The base space of four sides.
     */
    private Rect basePadding;

    private Paint debugPaint;

    /**
     * Captures the padding set on the view before any icons, using the superclass getters because
     * this class's overrides add icon space. updatePadding falls back to these values for sides
     * without icons, and all four padding getters start from them. It then reads the optional XML
     * attributes.
     */
    private void initAttributes(AttributeSet attrs) {
        debugPaint = new Paint();
        debugPaint.setColor(Color.RED);
        debugPaint.setStrokeWidth(3f);

        // Get base padding
        basePadding = new Rect(
                super.getPaddingLeft(),
                super.getPaddingTop(),
                super.getPaddingRight(),
                super.getPaddingBottom());

        if (attrs != null) {
            // Any attribute missing from the layout keeps the default passed to its
            // getDimensionPixelSize call.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MultipleDrawableEditText);

            // Get paddings
            leftPadding = a.getDimensionPixelSize(R.styleable.MultipleDrawableEditText_mdet_drawablePaddingLeft, smallPadding);
            topPadding = a.getDimensionPixelSize(R.styleable.MultipleDrawableEditText_mdet_drawablePaddingTop, smallPadding);
            rightPadding = a.getDimensionPixelSize(R.styleable.MultipleDrawableEditText_mdet_drawablePaddingRight, smallPadding);
            bottomPadding = a.getDimensionPixelSize(R.styleable.MultipleDrawableEditText_mdet_drawablePaddingBottom, smallPadding);

            // Get spaces
            leftSpace = a.getDimensionPixelSize(R.styleable.MultipleDrawableEditText_mdet_drawableSpaceLeft, mediumPadding);
            topSpace = a.getDimensionPixelSize(R.styleable.MultipleDrawableEditText_mdet_drawableSpaceTop, mediumPadding);
            rightSpace = a.getDimensionPixelSize(R.styleable.MultipleDrawableEditText_mdet_drawableSpaceRight, mediumPadding);
            bottomSpace = a.getDimensionPixelSize(R.styleable.MultipleDrawableEditText_mdet_drawableSpaceBottom, mediumPadding);

            // Get drawable sizes
            drawablesWidth = a.getDimensionPixelSize(R.styleable.MultipleDrawableEditText_mdet_drawablesWidth, largePadding);
            drawablesHeight = a.getDimensionPixelSize(R.styleable.MultipleDrawableEditText_mdet_drawablesHeight, largePadding);

            // Returns the TypedArray to the framework's pool; it must not be read after this.
            a.recycle();
        }
    }

    /**
     * 设置多个左侧图标，每个图标的大小为{@link #drawablesWidth}和{@link #drawablesHeight}。<br/>
     * Set the multiple left compound drawables with uniform sizes
     * which is equal to {@link #drawablesWidth} and {@link #drawablesHeight}
     *
     * @param dr       多个drawable icon
     * @param listener 每个icon对应的事件监听器
     * @return this
     */
    public MultipleDrawableEditText setLeftCompoundDrawables(@Nullable Drawable[] dr, OnClickListener[] listener) {
        // Builds one {drawablesWidth, drawablesHeight} pair per drawable, so every left icon gets
        // the same size. When dr is null or empty, the previously stored leftSizes is passed on
        // unchanged, and the six-argument overload then clears the side.
        if (dr != null && dr.length > 0) {
            leftSizes = new int[dr.length][];
            for (int i = 0; i < leftSizes.length; i++) {
                leftSizes[i] = new int[2];
                leftSizes[i][0] = drawablesWidth;
                leftSizes[i][1] = drawablesHeight;
            }
        }
        return setLeftCompoundDrawables(dr, leftSizes, listener);
    }

    /**
     * 设置多个左侧图标，每个图标的大小可以定制。<br/>
     * Set the multiple left compound drawables with personalized sizes per icon.
     *
     * @param dr         多个drawable icon, 注意: element不可以为null。
     * @param widthSizes 对应每个icon宽和高，注意：元素可以为null表示使用原始大小。
     * @param listener   每个icon对应的事件监听器, 可以为null
     * @return this
     */
    public MultipleDrawableEditText setLeftCompoundDrawables(
            @Nullable Drawable[] dr,
            int[][] widthSizes,
            OnClickListener[] listener) {
        // Keeps the current leftPadding and leftSpace, so values from XML or an earlier
        // six-argument call persist, and centres the icons in the left strip.
        return setLeftCompoundDrawables(dr, widthSizes, Gravity.CENTER, leftPadding, leftSpace, listener);
    }

    /**
     * 设置多个左侧图标，每个图标的大小可以定制。<br/>
     * Set the multiple left compound drawables with personalized sizes per icon.
     *
     * @param dr         多个drawable icon, 注意: element不可以为null。
     * @param widthSizes 对应每个icon宽和高，注意：元素可以为null表示使用原始大小。
     * @param gravity    每个icon在左侧区域中的位置
     * @param padding    用于修改左侧图标的padding，不建议频繁修改
     * @param space      用于修改左侧图标之间的间隔, 不建议频繁修改。
     * @param listener   每个icon对应的事件监听器, 可以为null
     * @return this
     */
    public MultipleDrawableEditText setLeftCompoundDrawables(
            @Nullable Drawable[] dr,
            int[][] widthSizes,
            int gravity,
            int padding,
            int space,
            OnClickListener[] listener) {
        // Fields are stored before createCompoundInfo and updatePadding run, because
        // getPaddingLeft reads leftDrawables, leftSizes, leftPadding and leftSpace directly.
        this.leftDrawables = dr;
        this.leftPadding = padding; // 使用新的left padding
        this.leftSpace = space; // 使用新的space
        this.leftSizes = widthSizes;
        this.leftListeners = listener;
        if (dr != null && dr.length > 0) {
            // Every element of dr must be non-null. A non-null widthSizes must have at least
            // dr.length entries, since both arrays are indexed per drawable.
            leftInfo = createCompoundInfo(dr, LinearLayout.HORIZONTAL, widthSizes, space);
            hasLeft = true;
            leftInfo.gravity = gravity;
            // Until the first onDraw the bounds sit at the view's origin; onDraw overwrites them
            // with the on-screen position used by hit-testing.
            leftInfo.bounds = new Rect(0, 0, leftInfo.bitmap.getWidth(), leftInfo.bitmap.getHeight());
        } else {
            hasLeft = false;
            leftInfo = null;
        }
        // Pushes the recomputed paddings into the view so the text layout shrinks to make room for
        // the icons, then requests a redraw.
        updatePadding();
        invalidate();
        return this;
    }

    /**
     * 设置多个右侧图标，每个图标的大小为{@link #drawablesWidth}和{@link #drawablesHeight}。<br/>
     * Set the multiple right compound drawables with uniform sizes
     * which is equal to {@link #drawablesWidth} and {@link #drawablesHeight}
     *
     * @param dr       多个drawable icon
     * @param listener 每个icon对应的事件监听器
     * @return this
     */
    public MultipleDrawableEditText setRightCompoundDrawables(@Nullable Drawable[] dr, OnClickListener[] listener) {
        // Same uniform sizing as the left setter, applied to the right icons.
        if (dr != null && dr.length > 0) {
            rightSizes = new int[dr.length][];
            for (int i = 0; i < rightSizes.length; i++) {
                rightSizes[i] = new int[2];
                rightSizes[i][0] = drawablesWidth;
                rightSizes[i][1] = drawablesHeight;
            }
        }
        return setRightCompoundDrawables(dr, rightSizes, listener);
    }

    /**
     * 设置多个右侧图标，每个图标的大小可以定制。<br/>
     * Set the multiple right compound drawables with personalized sizes per icon.
     *
     * @param dr         多个drawable icon, 注意: element不可以为null。
     * @param widthSizes 对应每个icon宽和高，注意：元素可以为null表示使用原始大小。
     * @param listener   每个icon对应的事件监听器, 可以为null
     * @return this
     */
    public MultipleDrawableEditText setRightCompoundDrawables(
            @Nullable Drawable[] dr,
            int[][] widthSizes,
            OnClickListener[] listener) {
        // Keeps the current rightPadding and rightSpace and centres the icons in the right strip.
        return setRightCompoundDrawables(dr, widthSizes, Gravity.CENTER, rightPadding, rightSpace, listener);
    }

    /**
     * 设置多个右侧图标，每个图标的大小可以定制。<br/>
     * Set the multiple right compound drawables with personalized sizes per icon.
     *
     * @param dr         多个drawable icon, 注意: element不可以为null。
     * @param widthSizes 对应每个icon宽和高，注意：元素可以为null表示使用原始大小。
     * @param gravity    每个icon在右侧区域中的位置
     * @param padding    用于修改右侧图标的padding，不建议频繁修改
     * @param space      用于修改右侧图标之间的间隔, 不建议频繁修改。
     * @param listener   每个icon对应的事件监听器, 可以为null
     * @return this
     */
    public MultipleDrawableEditText setRightCompoundDrawables(
            @Nullable Drawable[] dr,
            int[][] widthSizes,
            int gravity,
            int padding,
            int space,
            OnClickListener[] listener) {
        this.rightDrawables = dr;
        this.rightSizes = widthSizes;
        this.rightPadding = padding;
        this.rightSpace = space;
        this.rightListeners = listener;
        if (dr != null && dr.length > 0) {
            // Right icons are laid out in a horizontal row, like the left ones.
            rightInfo = createCompoundInfo(dr, LinearLayout.HORIZONTAL, widthSizes, space);
            hasRight = true;
            rightInfo.gravity = gravity;
            rightInfo.bounds = new Rect(0, 0, rightInfo.bitmap.getWidth(), rightInfo.bitmap.getHeight());
        } else {
            hasRight = false;
            rightInfo = null;
        }
        updatePadding();
        invalidate();
        return this;
    }

    /**
     * 设置多个上侧图标，每个图标大小为{@link #drawablesWidth}和{@link #drawablesHeight}。<br/>
     * Set the multiple top compound drawables with uniform sizes
     * which is equal to {@link #drawablesWidth} and {@link #drawablesHeight}.
     *
     * @param dr       多个drawable icon，注意: element不可以为null。
     * @param listener 每个icon对应的事件监听器, 可以为null
     * @return this
     */
    public MultipleDrawableEditText setTopCompoundDrawables(@Nullable Drawable[] dr, OnClickListener[] listener) {
        // Same uniform sizing as the left setter, applied to the top icons.
        if (dr != null && dr.length > 0) {
            topSizes = new int[dr.length][];
            for (int i = 0; i < topSizes.length; i++) {
                topSizes[i] = new int[2];
                topSizes[i][0] = drawablesWidth;
                topSizes[i][1] = drawablesHeight;
            }
        }
        return setTopCompoundDrawables(dr, topSizes, listener);
    }

    /**
     * 设置多个上侧图标，每个图标的大小可以定制。<br/>
     * Set the multiple top compound drawables with personalized sizes per icon.
     *
     * @param dr         多个drawable icon,注意: element不可以为null。
     * @param widthSizes 对应每个icon宽和高，注意：元素可以为null表示使用原始大小。
     * @param listener   每个icon对应的事件监听器, 可以为null
     * @return this
     */
    public MultipleDrawableEditText setTopCompoundDrawables(
            @Nullable Drawable[] dr,
            int[][] widthSizes,
            OnClickListener[] listener) {
        // Keeps the current topPadding and topSpace and centres the icons in the top strip.
        return setTopCompoundDrawables(dr, widthSizes, Gravity.CENTER, topPadding, topSpace, listener);
    }

    /**
     * 设置多个上侧图标，每个图标的大小可以定制。<br/>
     * Set the multiple top compound drawables with personalized sizes per icon.
     *
     * @param dr         多个drawable icon, 注意: element不可以为null。
     * @param widthSizes 对应每个icon宽和高，注意：元素可以为null表示使用原始大小。
     * @param gravity    每个icon在上侧区域中的位置
     * @param padding    用于修改上侧图标的padding，不建议频繁修改
     * @param space      用于修改上侧图标之间的间隔, 不建议频繁修改。
     * @param listener   每个icon对应的事件监听器,可以为null
     * @return this
     */
    public MultipleDrawableEditText setTopCompoundDrawables(
            @Nullable Drawable[] dr,
            int[][] widthSizes,
            int gravity,
            int padding,
            int space,
            OnClickListener[] listener) {
        this.topDrawables = dr;
        this.topSizes = widthSizes;
        this.topPadding = padding;
        this.topSpace = space;
        this.topListeners = listener;
        if (dr != null && dr.length > 0) {
            // Top and bottom icons stack vertically, so the bitmap is as wide as the widest icon
            // and as tall as the icons plus the spaces between them.
            topInfo = createCompoundInfo(dr, LinearLayout.VERTICAL, widthSizes, space);
            hasTop = true;
            topInfo.gravity = gravity;
            topInfo.bounds = new Rect(0, 0, topInfo.bitmap.getWidth(), topInfo.bitmap.getHeight());
        } else {
            hasTop = false;
            topInfo = null;
        }
        updatePadding();
        invalidate();
        return this;
    }

    /**
     * For a side with icons this passes the overridden getter's value (base padding plus icon
     * extent), otherwise the base padding. setPadding stores these values in the View, and the
     * text layout insets by them.
     */
    private void updatePadding() {
        setPadding(hasLeft ? getPaddingLeft() : basePadding.left,
                hasTop ? getPaddingTop() : basePadding.top,
                hasRight ? getPaddingRight() : basePadding.right,
                hasBottom ? getPaddingBottom() : basePadding.bottom);
    }

    /**
     * 设置多个下侧图标，每个图标大小为{@link #drawablesWidth}和{@link #drawablesHeight}。<br/>
     * Set the multiple bottom compound drawables with uniform sizes
     * which is equal to {@link #drawablesWidth} and {@link #drawablesHeight}.
     *
     * @param dr       多个drawable icon, 注意: element不可以为null。
     * @param listener 每个icon对应的事件监听器,可以为null
     * @return this
     */
    public MultipleDrawableEditText setBottomCompoundDrawables(
            @Nullable Drawable[] dr,
            OnClickListener[] listener) {
        // Same uniform sizing as the left setter, applied to the bottom icons.
        if (dr != null && dr.length > 0) {
            bottomSizes = new int[dr.length][];
            for (int i = 0; i < bottomSizes.length; i++) {
                bottomSizes[i] = new int[2];
                bottomSizes[i][0] = drawablesWidth;
                bottomSizes[i][1] = drawablesHeight;
            }
        }
        return setBottomCompoundDrawables(dr, bottomSizes, listener);
    }

    /**
     * 设置多个下侧图标，每个图标的大小可以定制。<br/>
     * Set the multiple bottom compound drawables with personalized sizes per icon.
     *
     * @param dr         多个drawable icon
     * @param widthSizes 对应每个icon宽和高，注意：元素可以为null表示使用原始大小。
     * @param listener   每个icon对应的事件监听器, 可以为null
     * @return this
     */
    public MultipleDrawableEditText setBottomCompoundDrawables(
            @Nullable Drawable[] dr,
            int[][] widthSizes,
            OnClickListener[] listener) {
        // Keeps the current bottomPadding and bottomSpace and centres the icons in the bottom
        // strip.
        return setBottomCompoundDrawables(dr, widthSizes, Gravity.CENTER, bottomPadding, bottomSpace, listener);
    }

    /**
     * 设置多个下侧图标，每个图标的大小可以定制。<br/>
     * Set the multiple bottom compound drawables with personalized sizes per icon.
     *
     * @param dr         多个drawable icon
     * @param widthSizes 对应每个icon宽和高，注意：元素可以为null表示使用原始大小。
     * @param gravity    每个icon在下侧区域中的位置
     * @param padding    用于修改下侧图标的padding，不建议频繁修改
     * @param space      用于修改下侧图标之间的间隔, 不建议频繁修改。
     * @param listener   每个icon对应的事件监听器,可以为null
     * @return this
     */
    public MultipleDrawableEditText setBottomCompoundDrawables(
            @Nullable Drawable[] dr,
            int[][] widthSizes,
            int gravity,
            int padding,
            int space,
            OnClickListener[] listener) {
        this.bottomDrawables = dr;
        this.bottomSizes = widthSizes;
        this.bottomPadding = padding;
        this.bottomSpace = space;
        this.bottomListeners = listener;
        if (dr != null && dr.length > 0) {
            // Bottom icons form a vertical column, like the top ones.
            bottomInfo = createCompoundInfo(dr, LinearLayout.VERTICAL, widthSizes, space);
            hasBottom = true;
            bottomInfo.gravity = gravity;
            bottomInfo.bounds = new Rect(0, 0, bottomInfo.bitmap.getWidth(), bottomInfo.bitmap.getHeight());
        } else {
            hasBottom = false;
            bottomInfo = null;
        }
        updatePadding();
        invalidate();
        return this;
    }

    /**
     * Adds each icon's width plus leftSpace to the base padding and leftPadding, then removes one
     * trailing space. With basePadding.left 10, leftPadding 3, two 15-pixel icons and leftSpace 5,
     * the running total is 13, then 33, then 53; subtracting 5 gives 48, which is 10 + 3 + 15 + 5
     * + 15.
     */
    @Override
    public int getPaddingLeft() {
        int base = basePadding.left + leftPadding;
        if (leftDrawables != null && leftDrawables.length > 0) {
            for (int i = 0; i < leftDrawables.length; i++) {
                final Drawable dr = leftDrawables[i];
                if (leftSizes != null && leftSizes[i] != null) {
                    base += leftSizes[i][0] + leftSpace;
                } else {
                    base += dr.getIntrinsicWidth() + leftSpace;
                }
            }
        }
        return base - leftSpace;
    }

    /**
     * Vertical counterpart of getPaddingLeft: it sums icon heights (size index 1) plus topSpace,
     * then drops the last space.
     */
    @Override
    public int getPaddingTop() {
        int base = basePadding.top + topPadding;
        if (topDrawables != null && topDrawables.length > 0) {
            for (int i = 0; i < topDrawables.length; i++) {
                final Drawable dr = topDrawables[i];
                if (topSizes != null && topSizes[i] != null) {
                    base += topSizes[i][1] + topSpace;
                } else {
                    base += dr.getIntrinsicHeight() + topSpace;
                }
            }
        }
        return base - topSpace;
    }

    /**
     * Same sum as getPaddingLeft for the right side. The array is checked only for null here; an
     * empty array simply leaves the loop body unrun.
     */
    @Override
    public int getPaddingRight() {
        int base = basePadding.right + rightPadding;
        if (rightDrawables != null) {
            for (int i = 0; i < rightDrawables.length; i++) {
                final Drawable dr = rightDrawables[i];
                if (rightSizes != null && rightSizes[i] != null) {
                    base += rightSizes[i][0] + rightSpace;
                } else {
                    base += dr.getIntrinsicWidth() + rightSpace;
                }
            }
        }
        return base - rightSpace;
    }

    /**
     * Vertical counterpart for the bottom side, summing icon heights plus bottomSpace.
     */
    @Override
    public int getPaddingBottom() {
        int base = basePadding.bottom + bottomPadding;
        if (bottomDrawables != null && bottomDrawables.length > 0) {
            for (int i = 0; i < bottomDrawables.length; i++) {
                final Drawable dr = bottomDrawables[i];
                if (bottomSizes != null && bottomSizes[i] != null) {
                    base += bottomSizes[i][1] + bottomSpace;
                } else {
                    base += dr.getIntrinsicHeight() + bottomSpace;
                }
            }
        }
        return base - bottomSpace;
    }

    /**
     * Converts the view point into bitmap coordinates by subtracting where the bitmap was drawn,
     * then calls the listener of every icon rect that contains it. Because the bitmap is drawn at
     * its own size, the offsets map one to one. Returns true whenever the side has icons, even
     * when the point lands in a gap between icons, so the release still counts as handled.
     */
    private boolean dispatchLeftClick(int x, int y) {
        if (leftInfo == null || leftInfo.rects == null || leftInfo.rects.length == 0) {
            return false;
        }
        x -= leftInfo.bounds.left;
        y -= leftInfo.bounds.top;
        for (int i = 0; i < leftInfo.rects.length; i++) {
            if (leftInfo.rects[i].contains(x, y)) {
                if (leftListeners != null && leftListeners.length > i && leftListeners[i] != null) {
                    leftListeners[i].onClick(this);
                }
            }
        }
        return true;
    }

    /**
     * Same mapping and dispatch as dispatchLeftClick, for the right icons.
     */
    private boolean dispatchRightClick(int x, int y) {
        if (rightInfo == null || rightInfo.rects == null || rightInfo.rects.length == 0) {
            return false;
        }
        x -= rightInfo.bounds.left;
        y -= rightInfo.bounds.top;
        for (int i = 0; i < rightInfo.rects.length; i++) {
            if (rightInfo.rects[i].contains(x, y)) {
                if (rightListeners != null && rightListeners.length > i && rightListeners[i] != null) {
                    rightListeners[i].onClick(this);
                }
            }
        }
        return true;
    }

    /**
     * Same mapping and dispatch as dispatchLeftClick, for the top icons.
     */
    private boolean dispatchTopClick(int x, int y) {
        if (topInfo == null || topInfo.rects == null || topInfo.rects.length == 0) {
            return false;
        }
        x -= topInfo.bounds.left;
        y -= topInfo.bounds.top;
        for (int i = 0; i < topInfo.rects.length; i++) {
            if (topInfo.rects[i].contains(x, y)) {
                if (topListeners != null && topListeners.length > i && topListeners[i] != null) {
                    topListeners[i].onClick(this);
                }
            }
        }
        return true;
    }

    /**
     * Same mapping and dispatch as dispatchLeftClick, for the bottom icons.
     */
    private boolean dispatchBottomClick(int x, int y) {
        if (bottomInfo == null || bottomInfo.rects == null || bottomInfo.rects.length == 0) {
            return false;
        }
        x -= bottomInfo.bounds.left;
        y -= bottomInfo.bounds.top;
        for (int i = 0; i < bottomInfo.rects.length; i++) {
            if (bottomInfo.rects[i].contains(x, y)) {
                if (bottomListeners != null && bottomListeners.length > i && bottomListeners[i] != null) {
                    bottomListeners[i].onClick(this);
                }
            }
        }
        return true;
    }

    /**
     * Places the side's bitmap inside drawRect according to its vertical and horizontal gravity
     * bits, and writes the result into bounds at the bitmap's own size. Gravity.CENTER holds both
     * CENTER_VERTICAL and CENTER_HORIZONTAL, so the default setters centre on both axes. For
     * example, a 15-pixel-high bitmap in a 40-pixel-high drawRect gets top = drawRect.top + 12 by
     * integer division. If neither bit is set for an axis, the TOP or LEFT case applies.
     */
    private void layoutDrawable(CompoundDrawableInfo info, Rect drawRect, int gravity, Rect bounds) {
        int top;
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                top = drawRect.top + (drawRect.height() - info.bitmap.getHeight()) / 2;
                break;
            case Gravity.BOTTOM:
                top = drawRect.top + drawRect.height() - info.bitmap.getHeight();
                break;
            case Gravity.TOP:
            default:
                top = drawRect.top;
                break;
        }

        int left;
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                left = drawRect.left + (drawRect.width() - info.bitmap.getWidth()) / 2;
                break;
            case Gravity.RIGHT:
                left = drawRect.left + drawRect.width() - info.bitmap.getWidth();
                break;
            case Gravity.LEFT:
            default:
                left = drawRect.left;
                break;
        }
        bounds.set(left, top, left + info.bitmap.getWidth(), top + info.bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasLeft) {
            // A hint that lets the framework prepare the bitmap before it is drawn.
            leftInfo.bitmap.prepareToDraw();
            // The left strip runs from the base padding up to leftPadding before the text, between
            // the text area's top and bottom. With the getPaddingLeft example it spans x 10 to 45,
            // exactly the 35-pixel bitmap width. Scroll is added because the canvas is translated
            // by the scroll, which keeps icons fixed on screen and makes bounds match the scrolled
            // touch coordinates.
            int l = basePadding.left + getScrollX();
            int t = getPaddingTop() + getScrollY();
            int r = getPaddingLeft() - leftPadding + getScrollX();
            int b = getHeight() - getPaddingBottom() + getScrollY();
            drawRect.set(l, t, r, b);
            layoutDrawable(leftInfo, drawRect, leftInfo.gravity, leftInfo.bounds);
            canvas.drawBitmap(leftInfo.bitmap, leftInfo.getBitmapBounds(), leftInfo.bounds, null);
        }

        if (hasRight) {
            rightInfo.bitmap.prepareToDraw();
            // Mirror of the left strip: it starts rightPadding past the end of the text area and
            // runs to the base right padding.
            int l = getWidth() - getPaddingRight() + rightPadding + getScrollX();
            int t = getPaddingTop() + getScrollY();
            int r = getWidth() - basePadding.right + getScrollX();
            int b = getHeight() - getPaddingBottom() + getScrollY();
            drawRect.set(l, t, r, b);
            layoutDrawable(rightInfo, drawRect, rightInfo.gravity, rightInfo.bounds);
            canvas.drawBitmap(rightInfo.bitmap, rightInfo.getBitmapBounds(), rightInfo.bounds, null);
        }

        if (hasTop) {
            topInfo.bitmap.prepareToDraw();
            // The top strip spans horizontally across the text area, between the left and right
            // icon paddings. Vertically it runs from the base top padding down to topPadding above
            // the text.
            int l = getPaddingLeft() + getScrollX();
            int t = basePadding.top + getScrollY();
            int r = getWidth() - getPaddingRight() + getScrollX();
            int b = getPaddingTop() - topPadding + getScrollY();
            drawRect.set(l, t, r, b);
            layoutDrawable(topInfo, drawRect, topInfo.gravity, topInfo.bounds);
            canvas.drawBitmap(topInfo.bitmap, topInfo.getBitmapBounds(), topInfo.bounds, null);
        }

        if (hasBottom) {
            bottomInfo.bitmap.prepareToDraw();
            int l = getPaddingLeft() + getScrollX();
            // Mirror of the top strip: it runs from bottomPadding below the text down to the base
            // bottom padding.
            int t = getHeight() - getPaddingBottom() + bottomPadding + getScrollY();
            int r = getWidth() - getPaddingRight() + getScrollX();
            int b = getHeight() - basePadding.bottom + getScrollY();
            drawRect.set(l, t, r, b);
            layoutDrawable(bottomInfo, drawRect, bottomInfo.gravity, bottomInfo.bounds);
            canvas.drawBitmap(bottomInfo.bitmap, bottomInfo.getBitmapBounds(), bottomInfo.bounds, null);
        }
    }

    /**
     * 生成创建CompoundRect信息对象
     *
     * @param dr         Drawables
     * @param orientation Horizontal or Vertical
     * @param size       对应每个icon宽和高，注意：可以为null
     * @param space      Drawable之间的间隔
     * @return Compound bounds information
     */
    private CompoundDrawableInfo createCompoundInfo(Drawable[] dr, @OrientationMode int orientation, int[][] size,
                                                    int space) {
        // Sizes the combined bitmap first. In a row, width is the sum of the icon widths plus one
        // space per gap, and height is the tallest icon; in a column the roles swap. For icons
        // 15x15 and 20x10 in a row with space 5, width is 15 + 5 + 20 + 5 - 5 = 40 and height is
        // 15.
        CompoundDrawableInfo info = new CompoundDrawableInfo();
        info.rects = new Rect[dr.length];
        int width = 0;
        int height = 0;
        info.orientation = orientation;
        if (orientation == LinearLayout.HORIZONTAL) {
            for (int i = 0; i < dr.length; i++) {
                Drawable d = dr[i];
                if (size != null && size[i] != null) {
                    width += size[i][0];
                    height = (height < size[i][1]) ? size[i][1] : height;
                } else {
                    width += d.getIntrinsicWidth();
                    height = (height < d.getIntrinsicHeight()) ? d.getIntrinsicHeight() : height;
                }
                width += space;
            }
            // Removes the space added after the last icon, so n icons get n - 1 gaps.
            width -= space;
        } else {
            for (int i = 0; i < dr.length; i++) {
                Drawable d = dr[i];
                if (size != null && size[i] != null) {
                    height += size[i][1];
                    width = (width < size[i][0]) ? size[i][0] : width;
                } else {
                    height += d.getIntrinsicHeight();
                    width = (width < d.getIntrinsicWidth()) ? d.getIntrinsicWidth() : width;
                }
                height += space;
            }
            height -= space;
        }

        //计算每个Drawable的Rect
        computeDrawableRects(dr, orientation, size, space, width, height, info);

        //创建并填充Bitmap
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bitmap created above is ARGB_8888, so the gaps between icons stay transparent.
        // Bitmap.createBitmap throws IllegalArgumentException when either total is zero or
        // negative.
        Canvas canvas = new Canvas(b);
        for (int i = 0; i < dr.length; i++) {
            drawDrawableInto(canvas, dr[i], info.rects[i]);
        }
        info.bitmap = b;

        return info;
    }

    /**
     * Walks the main axis with acc, the next free offset, and centres each icon on the cross axis.
     * Continuing the 40x15 example: the first rect is (0, 0, 15, 15) and acc becomes 20. The 20x10
     * icon then gets oy = (15 - 10) / 2 = 2, giving (20, 2, 40, 12). These rects are in bitmap
     * coordinates, which is why the dispatch methods subtract the bitmap's drawn position.
     */
    private void computeDrawableRects(Drawable[] dr, @OrientationMode int orientation, int[][] size, int space,
                                      int width, int height, CompoundDrawableInfo info) {
        int acc = 0;
        Rect r;
        if (orientation == LinearLayout.HORIZONTAL) {
            for (int i = 0; i < dr.length; i++) {
                Drawable d = dr[i];
                if (size != null && size[i] != null) {
                    int oy = (height - size[i][1]) / 2;
                    r = new Rect(acc, oy, acc + size[i][0], oy + size[i][1]);
                } else {
                    int y = (height - d.getIntrinsicHeight()) / 2;
                    r = new Rect(acc, y, acc + d.getIntrinsicWidth(), y + d.getIntrinsicHeight());
                }
                info.rects[i] = r;
                acc += info.rects[i].width();
                acc += space;
            }
        } else {
            for (int i = 0; i < dr.length; i++) {
                Drawable d = dr[i];
                if (size != null && size[i] != null) {
                    int ox = (width - size[i][0]) / 2;
                    r = new Rect(ox, acc, ox + size[i][0], acc + size[i][1]);
                } else {
                    int x = (width - d.getIntrinsicWidth()) / 2;
                    r = new Rect(x, acc, x + d.getIntrinsicWidth(), acc + d.getIntrinsicHeight());
                }
                info.rects[i] = r;
                acc += info.rects[i].height();
                acc += space;
            }
        }
    }

    /**
     * Rasterises the drawable at its intrinsic size, then draws it scaled into bounds. A requested
     * size that differs from the intrinsic one therefore stretches the raster image rather than
     * re-rendering the drawable.
     */
    private void drawDrawableInto(Canvas canvas, Drawable dr, Rect bounds) {
        Bitmap drawable = drawableToBitmap(dr);
        canvas.drawBitmap(drawable, new Rect(0, 0, drawable.getWidth(), drawable.getHeight()), bounds, null);
    }

    /**
     * As a side effect, the drawable's own bounds are changed to its intrinsic size. A drawable
     * with no intrinsic size reports -1, which createBitmap rejects with IllegalArgumentException.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth(); // 取drawable的长宽
        int height = drawable.getIntrinsicHeight();
        // Opaque drawables need no alpha channel, so RGB_565 uses half the memory of ARGB_8888;
        // anything with transparency keeps alpha.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config); // 建立对应bitmap
        Canvas canvas = new Canvas(bitmap); // 建立对应bitmap的画布
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas); // 把drawable内容画到画布中
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        // Scroll is added so the point is in the same coordinate space as the bounds set in
        // onDraw.
        final int x = (int) event.getX() + getScrollX();
        final int y = (int) event.getY() + getScrollY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (handleTouchDown(x, y)) {
                    handled = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.i(TAG, String.format(Locale.getDefault(), "ACTION_UP: x = %d ,y = %d", x, y));
                if (handleTouchUp(x, y)) {
                    handled = true;
                }
                break;
        }
        // Short-circuit evaluation means an event handled here is never passed to the superclass,
        // so the text field does not receive the press or release of a tap on an icon. All other
        // actions, including ACTION_MOVE and ACTION_CANCEL, go to the superclass.
        if (handled || super.onTouchEvent(event)) {
            return true;
        }
        return false;
    }

    /**
     * Fires only when the release lands inside the left bitmap and the press began there too, so a
     * press that starts on another side or on the text cannot trigger a left icon.
     */
    private boolean handleLeftUp(int x, int y) {
        if (leftInfo == null || leftInfo.bounds == null || !leftInfo.bounds.contains(x, y)) {
            // 左侧没有drawable
            return false;
        }

        if (pressedSide != 1) {
            // 按下的是其他dr
            return false;
        }

        return dispatchLeftClick(x, y);
    }

    /**
     * Same check as handleLeftUp for the right side, whose press code is 3.
     */
    private boolean handleRightUp(int x, int y) {
        if (rightInfo == null || rightInfo.bounds == null || !rightInfo.bounds.contains(x, y)) {
            // 右侧没有drawable
            return false;
        }

        if (pressedSide != 3) {
            // 按下的是其他dr
            return false;
        }

        return dispatchRightClick(x, y);
    }

    /**
     * Same check as handleLeftUp for the top side, whose press code is 2.
     */
    private boolean handleTopUp(int x, int y) {
        if (topInfo == null || topInfo.bounds == null || !topInfo.bounds.contains(x, y)) {
            // 上方没有drawable
            return false;
        }

        if (pressedSide != 2) {
            // 按下的是其他dr
            return false;
        }

        return dispatchTopClick(x, y);
    }

    /**
     * Same check as handleLeftUp for the bottom side, whose press code is 4.
     */
    private boolean handleBottomUp(int x, int y) {
        if (bottomInfo == null || bottomInfo.bounds == null || !bottomInfo.bounds.contains(x, y)) {
            // 下方没有drawable
            return false;
        }

        if (pressedSide != 4) {
            // 按下的是其他dr
            return false;
        }

        return dispatchBottomClick(x, y);
    }

    /**
     * Tries the sides in the order left, right, top, bottom and stops at the first that handles
     * the release. pressedSide is reset to -1 only when none does; after a handled release it
     * keeps its value until the next ACTION_DOWN overwrites it.
     */
    private boolean handleTouchUp(int x, int y) {
        if (handleLeftUp(x, y)) {
            return true;
        }

        if (handleRightUp(x, y)) {
            return true;
        }

        if (handleTopUp(x, y)) {
            return true;
        }

        if (handleBottomUp(x, y)) {
            return true;
        }

        pressedSide = -1;
        return false;
    }

    /**
     * Records which side's bitmap contains the press, checking left, top, right, then bottom, so
     * the earlier side wins where bitmaps overlap. Returns false for a press outside every bitmap,
     * leaving the event to the superclass.
     */
    private boolean handleTouchDown(int x, int y) {
        if (leftInfo != null && leftInfo.bounds != null && leftInfo.bounds.contains(x, y)) {
            pressedSide = 1;
        } else if (topInfo != null && topInfo.bounds != null && topInfo.bounds.contains(x, y)) {
            pressedSide = 2;
        } else if (rightInfo != null && rightInfo.bounds != null && rightInfo.bounds.contains(x, y)) {
            pressedSide = 3;
        } else if (bottomInfo != null && bottomInfo.bounds != null && bottomInfo.bounds.contains(x, y)) {
            pressedSide = 4;
        } else {
            pressedSide = -1;
            return false;
        }
        return true;
    }
}
