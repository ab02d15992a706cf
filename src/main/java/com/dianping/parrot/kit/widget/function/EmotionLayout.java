/*
 * Shows a tabbed emotion panel: one emoji tab, one tab per sticker category and a trailing
 * settings tab, with a ViewPager whose content is rebuilt for whichever tab is picked. initView
 * inflates the layout, builds the tabs and selects the emoji tab. initListener then wires tab
 * clicks, page scrolling and the add and settings buttons; it dereferences views created by
 * initView, so initView must run first. mTabPosi holds the chosen tab and is shared between tab
 * clicks and the page indicator, which counts pages per tab. fillVpEmotioin attaches the EditText
 * given through setDisplay only when the emoji tab is filled.
 */
package com.dianping.parrot.kit.widget.function;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dianping.dppos.R;
import com.dianping.parrot.kit.adapter.EmotionViewPageAdapter;
import com.dianping.parrot.kit.commons.BellEmotionKit;
import com.dianping.parrot.kit.commons.EmojiManager;
import com.dianping.parrot.kit.commons.StickerManager;
import com.dianping.parrot.kit.commons.callback.IEmotionExtClickListener;
import com.dianping.parrot.kit.commons.model.StickerCategory;
import com.dianping.parrot.kit.widget.EFLayout;
import com.meituan.android.paladin.b;

import java.util.List;

public class EmotionLayout extends EFLayout implements View.OnClickListener {

    private static final String TAG = EmotionLayout.class.getSimpleName();

    static {
        b.a("b111d0b9754b8039044e2b92f8def437");
    }

    /**
     * Replaced on every tab selection; setDisplay reaches the current adapter through this field.
     */
    EmotionViewPageAdapter adapter;

    public EmotionLayout(Context context) {
        this(context, null);
    }

    public EmotionLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmotionLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Index of the selected tab: 0 for emoji, k for sticker category k-1; setCurPageCommon reads
     * it to pick the per-page count.
     */
    private int mTabPosi = 0;
    /**
     * Read only inside initTabs, so setHideTab must be called before initView to take effect.
     */
    private boolean hideTab = false;
    /**
     * Tab views keyed by position: 0 is emoji, 1 to n are the sticker categories, and n+1 is the
     * settings tab.
     */
    private SparseArray<View> mTabViewArray = new SparseArray<View>();
    private LinearLayout mLlTabContainer;
    private RelativeLayout mRlEmotionAdd;
    private EmotionTab mSettingTab;
    /**
     * Kept so that a visibility set before initView is applied once the views exist.
     */
    private boolean mEmotionAddVisiable = false, mEmotionSettingVisiable = false;
    /**
     * Number of selectable tabs, meaning every child of the tab container except the last one, the
     * settings tab.
     */
    private int mTabCount;
    private ViewPager mVpEmotion;
    private IEmotionExtClickListener mEmotionExtClickListener;

    @Override
    protected void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(b.a(R.layout.layout_emotion), this);
        mVpEmotion = (ViewPager) this.findViewById(R.id.bell_view_page);
        mLlPageNumber = (LinearLayout) findViewById(R.id.bell_ll_page_number);
        mLlTabContainer = (LinearLayout) findViewById(R.id.bell_ll_tab_container);
        mRlEmotionAdd = (RelativeLayout) findViewById(R.id.bell_rl_emotion_add);
        setEmotionAddVisiable(mEmotionAddVisiable);
        this.initTabs();
    }

    /**
     * With three sticker categories the array ends up with emoji at 0, the categories at 1 to 3
     * and settings at 4, the index selectTab refuses to select.
     */
    private void initTabs() {
        //emoji
        EmotionTab tab = new EmotionTab(mContext, b.a(R.drawable.bell_tab_emoji));
        mLlTabContainer.addView(tab);
        mTabViewArray.put(0, tab);

        if (hideTab) {
            mLlTabContainer.setVisibility(View.GONE);
        } else {
            mLlTabContainer.setVisibility(View.VISIBLE);
        }

        //贴纸
        List<StickerCategory> sub = StickerManager.getInstance().getStickerCategories();
        // Sticker keys are shifted by one because key 0 is the emoji tab; setCurPageCommon undoes
        // this with mTabPosi - 1.
        for (int i = 0; i < sub.size(); i++) {
            StickerCategory stickerCategory = sub.get(i);
            EmotionTab tabImg = new EmotionTab(mContext, stickerCategory.getCoverImgPath());
            mLlTabContainer.addView(tabImg);
            mTabViewArray.put(i + 1, tabImg);
        }

        mSettingTab = new EmotionTab(mContext, b.a(R.drawable.bell_emotion_setting));

        // The first state set that matches wins, so the not-pressed entry shows white at rest and
        // the pressed entry shows gray while touched.
        StateListDrawable stateListDrawable = new StateListDrawable();
        Drawable normalDrawable = mContext.getResources().getDrawable(R.color.white);
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);//非按下状态的图片
        Drawable pressedDrawable = mContext.getResources().getDrawable(R.color.gray);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);//按下状态的图片
        mSettingTab.setBackground(stateListDrawable);

        mLlTabContainer.addView(mSettingTab);
        // At this point the array size equals the sticker count plus one, so the settings tab
        // takes the next free key right after the last category.
        mTabViewArray.put(mTabViewArray.size(), mSettingTab);
        // Applies a settings visibility that was set before this tab existed.
        setEmotionSettingVisiable(mEmotionSettingVisiable);

        // Opens on the emoji tab; if initListener has not run yet, mTabCount is still 0, so
        // selectTab highlights tab 0 without resetting the others.
        selectTab(0);
    }

    @Override
    protected void initListener() {
        if (mLlTabContainer != null) {  //给tab设置点击事件
            // Subtracting one leaves the last child, the settings tab, without an index tag; it
            // gets its own listener below. Example: emoji, three categories and settings make five
            // children, giving mTabCount 4 and tags 0 to 3.
            mTabCount = mLlTabContainer.getChildCount() - 1;

            for (int i = 0; i < mTabCount; i++) {
                View tabView = mLlTabContainer.getChildAt(i);
                //记录tab索引
                tabView.setTag(Integer.valueOf(i));
                //设置点击事件
                tabView.setOnClickListener(this);
            }

        }

        mVpEmotion.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Updates the page indicator on every scroll callback, using the first page
                // currently being displayed.
                setCurPageCommon(position);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Clicks do nothing until a listener is supplied through setIEmotionExtClickListener.
        mRlEmotionAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEmotionExtClickListener != null) {
                    mEmotionExtClickListener.onEmotionAddClick(v);
                }
            }
        });

        mSettingTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEmotionExtClickListener != null) {
                    mEmotionExtClickListener.onEmotionSettingClick(v);
                }
            }
        });
    }


    public void setIEmotionExtClickListener(IEmotionExtClickListener clickListener) {
        // A null listener is only logged, and any earlier listener stays in place.
        if (clickListener != null) {
            this.mEmotionExtClickListener = clickListener;
        } else {
            Log.i(TAG, "IEmotionSettingTabClickListener is null");
        }
    }


    /**
     * 设置添加按钮是否显示
     */
    public void setEmotionAddVisiable(boolean visiable) {
        this.mEmotionAddVisiable = visiable;
        // Null before initView; initView applies the stored flag instead.
        if (mRlEmotionAdd != null) {
            mRlEmotionAdd.setVisibility(mEmotionAddVisiable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置设置标签是否显示
     */
    public void setEmotionSettingVisiable(boolean visiable) {
        this.mEmotionSettingVisiable = visiable;
        if (mSettingTab != null) {
            mSettingTab.setVisibility(mEmotionSettingVisiable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The page count depends on the selected tab: 20 emoji per page or 8 stickers per page,
     * rounded up. Example: 45 emoji give ceil(2.25) = 3 pages; a category with 10 stickers gives
     * ceil(1.25) = 2.
     */
    private void setCurPageCommon(int position) {
        if (mTabPosi == 0) {
            setCurPage(position, (int) Math.ceil(EmojiManager.getDisplayCount() / 20f));
        } else {
            StickerCategory subCat = StickerManager.getInstance().getStickerCategories().get(mTabPosi - 1);
            setCurPage(position, (int) Math.ceil(subCat.getStickers().size() / 8f));
        }
    }

    @Override
    public void onClick(View v) {
        // Tags are the Integer indexes set in initListener, so only tab views may use this
        // listener.
        mTabPosi = (Integer) v.getTag();
        selectTab(mTabPosi);

    }

    private void selectTab(int tabPosition) {
        // Stops at the settings tab's index, which has no pager content.
        if (tabPosition == mTabViewArray.size() - 1) { //最后一个tab是设置
            return;
        }
        // Clears the highlight on every selectable tab before marking the chosen one.
        for (int i = 0; i < mTabCount; i++) { //遍历tab
            mTabViewArray.get(i).setBackgroundResource(b.a(R.drawable.bell_shape_tab_normal));
        }

        View tabView = mTabViewArray.get(tabPosition);
        tabView.setBackgroundResource(b.a(R.drawable.bell_shape_tab_press)); //设置选中

        fillVpEmotioin(tabPosition); //填充

    }

    /**
     * 填充表情和贴纸
     */
    private void fillVpEmotioin(int position) {
        // A new adapter is built on each selection from the measured size, the tab position and
        // the selection listener.
        adapter = new EmotionViewPageAdapter(
                mMeasuredWidth,
                mMeasuredHeight,
                position,
                this.mEFSelectedListener);
        mVpEmotion.setAdapter(adapter);

        // After the indicator views are cleared, setCurPageCommon(0) sets the indicator for the
        // new tab, starting at its first page.
        mLlPageNumber.removeAllViews();
        setCurPageCommon(0);
        // Only the emoji adapter gets the EditText here.
        if (position == 0) {
            adapter.attachEditText(mMessageEditText);
        }
    }

    /**
     * Attaches to whichever adapter is current, emoji or sticker, and stores the EditText for
     * later emoji refills.
     */
    public void setDisplay(EditText editText) {
        this.mMessageEditText = editText;
        if (adapter != null) {
            adapter.attachEditText(mMessageEditText);
        }
    }

    /**
     * Only stores the flag; initTabs reads it once.
     */
    public void setHideTab(boolean hiddenEmoji) {
        this.hideTab = hiddenEmoji;
    }

    /**
     * Fixed height, no matter how many tabs or pages exist.
     */
    public int getLayoutHeight() {
        return BellEmotionKit.dip2px(200);
    }
}
