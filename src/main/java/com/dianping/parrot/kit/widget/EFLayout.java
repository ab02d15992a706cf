/*
 * Abstract base for the bottom emoji, function and sticker panels. It holds the target EditText
 * and the selection listener, and it requires an exact size in both dimensions. Its content is
 * rebuilt on each size change through the subclass hooks initView and initListener. setCurPage
 * keeps a row of dot indicators in mLlPageNumber in step with a page count, and a subclass must
 * assign that container for it to do anything.
 */
package com.dianping.parrot.kit.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dianping.dppos.R;
import com.dianping.parrot.kit.commons.BellEmotionKit;
import com.dianping.parrot.kit.commons.callback.IEFSelectedListener;
import com.meituan.android.paladin.b;

public abstract class EFLayout extends LinearLayout {

    static final String TAG = EFLayout.class.getCanonicalName();
    public static final int FUNCTION_ROWS = 2;
    public static final int FUNCTION_COLUMNS = 4;
    public static final int EMOJI_ROWS = 3;
    public static final int EMOJI_COLUMNS = 7;
    public static final int STICKER_ROWS = 2;
    public static final int STICKER_COLUMNS = 4;
    /**
     * One cell of the 3×7 emoji grid is left out, giving 21 − 1 = 20 emoji per page; function and
     * sticker pages each hold 2×4 = 8.
     */
    public static final int EMOJI_PER_PAGE = (EMOJI_COLUMNS * EMOJI_ROWS) - 1;
    public static final int FUNCTION_PER_PAGE = FUNCTION_COLUMNS * FUNCTION_ROWS;
    public static final int STICKER_PER_PAGE = (STICKER_COLUMNS * STICKER_ROWS);

    protected Context mContext;
    protected EditText mMessageEditText;
    protected IEFSelectedListener mEFSelectedListener;
    protected int mMeasuredWidth;
    protected int mMeasuredHeight;
    protected LinearLayout mLlPageNumber;

    public EFLayout(Context context) {
        this(context, null);
    }

    public EFLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EFLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    /**
     * A null listener is logged and ignored, so any listener set earlier stays in place.
     */
    public void setIEFSelectedListener(IEFSelectedListener listener) {
        if (null != listener) {
            this.mEFSelectedListener = listener;
        } else {
            Log.i(TAG, "IEmotionSelectedListener is null");
        }
    }

    /**
     * Runs on the first layout and on every later resize, so initView and initListener must cope
     * with being called more than once.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oLdw, int oLdh) {
        super.onSizeChanged(w, h, oLdw, oLdh);
        initView();
        initListener();
    }

    /**
     * The measured size is forced to the spec sizes. Any spec that is not EXACTLY throws, so the
     * panel needs a fixed size or match_parent inside an exactly sized parent.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mMeasuredWidth = measureWidth(widthMeasureSpec);
        mMeasuredHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(mMeasuredWidth, mMeasuredHeight);
    }

    /**
     * Determines the width of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result;

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            throw new IllegalArgumentException("You should set EXACTLY size for layout");
        }
        return result;
    }

    /**
     * Determines the height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result;

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            throw new IllegalArgumentException("You should set EXACTLY size for layout");
        }
        return result;
    }

    protected abstract void initView();
    protected abstract void initListener();

    public void attachEditText(EditText messageEditText) {
        this.mMessageEditText = messageEditText;
    }


    /**
     * 设置选择的页码
     *
     * @param selectPosition 选中的页
     * @param pageCount      总共有几页
     */
    protected void setCurPage(int selectPosition, int pageCount) {
        // Without an indicator container, the call only logs and returns.
        if (mLlPageNumber == null) {
            Log.e(TAG, "mLlPageNumber is null");
            return;
        }
        // A single page or none hides the indicator row, though the dots below are still updated.
        mLlPageNumber.setVisibility(pageCount > 1 ? View.VISIBLE : View.GONE);
        int childCount = mLlPageNumber.getChildCount();
        // Loops over max(children, pages) so that dots are both reused and added. For example, 5
        // dots and 3 pages hides dots 3 and 4, while 2 dots and 4 pages reuses 0–1 and creates
        // 2–3. Extra dots are hidden, never removed.
        for (int i = 0, max = Math.max(childCount, pageCount); i < max; i++) {
            ImageView imageView;
            if (pageCount <= childCount) {
                if (i >= pageCount) {
                    mLlPageNumber.getChildAt(i).setVisibility(View.GONE);
                    continue;
                } else {
                    imageView = (ImageView) mLlPageNumber.getChildAt(i);
                }
            } else {
                if (i < childCount) {
                    imageView = (ImageView) mLlPageNumber.getChildAt(i);
                } else {
                    imageView = new ImageView(mContext);
                    imageView.setBackgroundResource(b.a(R.drawable.bell_selector_view_pager_indicator));
                    // Each new dot is 8 dp square with 3 dp side margins. The margins are set
                    // after setLayoutParams, but on the same params object, so they still apply
                    // when the view is added.
                    LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(BellEmotionKit.dip2px(8), BellEmotionKit.dip2px(8));
                    imageView.setLayoutParams(localLayoutParams);
                    localLayoutParams.leftMargin = BellEmotionKit.dip2px(3);
                    localLayoutParams.rightMargin = BellEmotionKit.dip2px(3);
                    mLlPageNumber.addView(imageView);
                }
            }
            // Each dot's id is its page index, and only the dot at selectPosition is marked
            // selected; an out-of-range selectPosition leaves none selected.
            imageView.setId(i);
            imageView.setSelected(i == selectPosition);
            imageView.setVisibility(View.VISIBLE);
        }
    }

}
