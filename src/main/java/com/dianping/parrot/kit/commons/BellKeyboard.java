/*
 * Switches an input bar between the soft keyboard and a panel container that holds an emotion,
 * function or quick-reply layout. A caller gets an instance from with(), binds the content view,
 * edit text, buttons and layouts through chained setters, then calls build(). Most switches follow
 * the same order: fix the content view's height with weight zero, swap keyboard and panel, then
 * restore weight one after 300 ms so the bar does not jump. The keyboard height is measured from
 * the decor view's visible frame and saved in shared preferences, so it is still known while the
 * keyboard is hidden.
 */
package com.dianping.parrot.kit.commons;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dianping.dppos.R;
import com.dianping.parrot.kit.widget.function.EmotionLayout;
import com.dianping.parrot.kit.widget.function.FunctionLayout;
import com.dianping.parrot.kit.widget.function.QuickLayout;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.PaladinResources;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 键盘管理， 功能，表情的切换
 */
public class BellKeyboard {

    static {
        PaladinResources.register("31c205af706446816d64d8d288777dfd");
    }

    /**
     * Preference file and key holding the last positive keyboard height measured by
     * getSupportSoftInputHeight.
     */
    private static final String SHARE_PREFERENCE_NAME = "EmotionKeyBoard";
    private static final String SHARE_PREFERENCE_SOFT_INPUT_HEIGHT = "soft_input_height";
    private static final String TAG = BellKeyboard.class.getSimpleName();

    private View mContentView;//内容布局view,即除了表情布局或者软件盘布局以外的布局，用于固定bar的高度，防止跳闪
    private InputMethodManager mInputManager;//软件盘管理类
    private SharedPreferences mSp;
    /**
     * Held weakly so this helper does not keep the activity alive; each use calls get(), and most
     * uses check it for null.
     */
    private WeakReference<Activity> mActivity;
    private View emotionButton;//表情与输入框切换的按钮

    private EmotionLayout mEmotionLayout; //表情布局
    private FunctionLayout mFunctionLayout; // 与输入框切换的功能按钮布局
    private QuickLayout mQuickLayout;//快捷回复按钮

    /**
     * Parent of all three panels; its visibility decides whether the touch handler and
     * interceptBackPress treat a panel as open.
     */
    private View mEFLayout; //表情与功能的容器布局
    private EditText mEditText;

    /**
     * Set by the show methods and read by the edit text touch handler to pick which panel height
     * to offset; any value other than 0 or 1, including the initial -1, takes the quick-reply
     * height.
     */
    private int flag = -1; // 0: emotion, 1:function ,2:quick;
    private BellKeyboard(){

    }
    /**
     * 外部静态调用
     */
    public static BellKeyboard with(Activity activity) {
        // Each call builds a separate instance; the input method manager and preferences come from
        // the activity, which is then held only weakly.
        BellKeyboard mBellKeyboard = new BellKeyboard();
        mBellKeyboard.mActivity = new WeakReference<Activity>(activity);
        mBellKeyboard.mInputManager = ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
        mBellKeyboard.mSp = activity.getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return mBellKeyboard;
    }

    /**
     * 设置内容布局view,即除了表情布局或者软件盘布局以外的布局，用于固定bar的高度，防止跳闪
     *
     */
    public BellKeyboard bindToContent(View contentView) {
        this.mContentView = contentView;
        return this;
    }

    /**
     * 设置Edittext
     *
     */
    @SuppressLint("ClickableViewAccessibility")
    public BellKeyboard bindToEditText(EditText editText) {
        this.mEditText = editText;
        // Focus is taken at bind time so that later show and hide calls act on this field.
        this.mEditText.requestFocus();
        this.mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a finger-up while the panel container is visible switches back to the
                // keyboard; other touches pass through untouched.
                if (event.getAction() == MotionEvent.ACTION_UP && mEFLayout.isShown()) {
                    if (emotionButton instanceof ImageView) {
                        ((ImageView) emotionButton).setImageDrawable(ContextCompat.getDrawable(BellEmotionKit.getContext(), PaladinResources.resolve(R.drawable.bell_menuitem_emotion)));
                    }
                    // Height of the panel about to be replaced, used to offset the content height
                    // while the keyboard takes its place.
                    int height = 0;
                    if (flag == 0) {
                        height = mEmotionLayout.getLayoutHeight();
                    } else if (flag == 1) {
                        height = mFunctionLayout.getLayoutHeight();
                    } else {
                        height = mQuickLayout.getLayoutHeight();
                    }
                    lockContentHeight(true, height);//显示软件盘时，锁定内容高度，防止跳闪。
                    hideEFLayout();//隐藏表情布局
                    showSoftInput();//显示软件盘

                    //软件盘显示后，释放内容高度
                    unlockContentHeightDelayed();
                }

                // Returning false lets the EditText still handle the touch itself, such as placing
                // the cursor.
                return false;
            }
        });
        return this;
    }

    /**
     * 设置表情与软件盘切换按钮
     */
    public BellKeyboard bindToEmotionButton(View emotionButton) {
        this.emotionButton = emotionButton;
        emotionButton.setOnClickListener(getOnEmotionButtonOnClickListener());
        return this;
    }

    /**
     * 表情按钮点击：在表情布局与软件盘之间切换
     */
    private View.OnClickListener getOnEmotionButtonOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Carries biz_id for the click event: "2" when going back to the keyboard, "1"
                // when opening from a closed state, and empty when switching from keyboard to
                // panel.
                Map<String, Object> val = new HashMap<>();
                // Three states: emotion panel open goes to the keyboard, keyboard open goes to the
                // emotion panel, and neither open shows the panel with no height lock because
                // nothing is swapped in place.
                if (mEmotionLayout.getVisibility() == View.VISIBLE && mEmotionLayout.isShown()) {
                    val.put("biz_id", "2");

                    //让它的高度保持是最大的状态
                    ((ImageView) view).setImageDrawable(ContextCompat.getDrawable(BellEmotionKit.getContext(), PaladinResources.resolve(R.drawable.bell_menuitem_emotion)));
                    lockContentHeight(true, mEmotionLayout.getLayoutHeight());
                    hideEFLayout();//隐藏表情布局
                    showSoftInput();//显示软件盘

                    //软件盘显示后，释放内容高度
                    unlockContentHeightDelayed();
                } else if (isSoftInputShown()) {//同上
                    ((ImageView) view).setImageDrawable(ContextCompat.getDrawable(BellEmotionKit.getContext(), PaladinResources.resolve(R.drawable.bell_menuitem_keyboard)));
                    // false means the keyboard is leaving and the panel arriving, so the content
                    // height is adjusted by keyboard height minus panel height in the other
                    // direction.
                    lockContentHeight(false, mEmotionLayout.getLayoutHeight());
                    showEmotionLayout();
                    unlockContentHeightDelayed();
                } else {
                    val.put("biz_id", "1");
                    ((ImageView) view).setImageDrawable(ContextCompat.getDrawable(BellEmotionKit.getContext(), PaladinResources.resolve(R.drawable.bell_menuitem_keyboard)));
                    showEmotionLayout();
                }

                // The click is reported after the switch, on every branch.
                String pageInfo = AppUtil.generatePageInfoKey(BellEmotionKit.getContext());
                Statistics.getChannel("cbg").writeModelClick(pageInfo, "b_epmaytag", val, "c_klntexcw");
            }
        };
    }

    /**
     * 绑定功能布局切换按钮
     */
    public BellKeyboard bindToSendBtn(View sendBtn) {
        // This button toggles the function layout, with the same three-state logic as the emotion
        // button.
        sendBtn.setOnClickListener(getOnSendButtonOnClickListener());
        return this;
    }

    private View.OnClickListener getOnSendButtonOnClickListener(){
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String pageInfo = AppUtil.generatePageInfoKey(BellEmotionKit.getContext());
                Statistics.getChannel("cbg").writeModelClick(pageInfo, "b_ew6713gp", null, "c_klntexcw");
                if (mFunctionLayout.getVisibility() == View.VISIBLE && mFunctionLayout.isShown()) {
                    lockContentHeight(true, mFunctionLayout.getLayoutHeight());
                    // Hiding the whole container is what closes the function layout here.
                    hideEFLayout();//隐藏表情布局
                    showSoftInput();//显示软件盘

                    //软件盘显示后，释放内容高度
                    unlockContentHeightDelayed();
                } else if (isSoftInputShown()) {
                    lockContentHeight(false, mFunctionLayout.getLayoutHeight());
                    showFunctionLayout();
                    unlockContentHeightDelayed();


                } else {
                    // The emotion button goes back to the emotion icon because the emotion panel
                    // is not the one being opened.
                    if (emotionButton != null && emotionButton instanceof ImageView) {
                        ((ImageView) emotionButton).setImageDrawable(ContextCompat.getDrawable(BellEmotionKit.getContext(), PaladinResources.resolve(R.drawable.bell_menuitem_emotion)));
                    }
                    // The activity may close its own popup before the function panel opens, only
                    // if it implements ILayoutUp.
                    if (mActivity.get() != null && mActivity.get() instanceof ILayoutUp) {
                        ((ILayoutUp) mActivity.get()).dismissPop();
                    }
                    showFunctionLayout();
                }
            }
        };
    }

    public BellKeyboard  bindToQuickBtn(View quickBtn) {
        quickBtn.setOnClickListener(getOnQuickButtonOnClickListener());
        return this;
    }

    private View.OnClickListener getOnQuickButtonOnClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pageInfo = AppUtil.generatePageInfoKey(BellEmotionKit.getContext());
                Statistics.getChannel("cbg").writeModelClick(pageInfo, "b_epcp22h0", null, "c_klntexcw");
                // Unlike the other two buttons, this hides only the quick layout and leaves the
                // container visible.
                if (mQuickLayout.getVisibility() == View.VISIBLE && mQuickLayout.isShown()) {
                    lockContentHeight(true, mQuickLayout.getLayoutHeight());
                    hideQuickLayout();//隐藏快捷回复布局
                    showSoftInput();//显示软件盘

                    //软件盘显示后，释放内容高度
                    unlockContentHeightDelayed();
                } else if (isSoftInputShown()) {
                    lockContentHeight(false, mQuickLayout.getLayoutHeight());
                    showQuickLayout();
                    unlockContentHeightDelayed();

                } else {
                    if (emotionButton != null && emotionButton instanceof ImageView) {
                        ((ImageView) emotionButton).setImageDrawable(ContextCompat.getDrawable(BellEmotionKit.getContext(), PaladinResources.resolve(R.drawable.bell_menuitem_emotion)));
                    }
                    showQuickLayout();
                }
            }
        };
    }


    /**
     * 设置表情内容布局
     */
    public BellKeyboard setEFLayout(View mEFLayout) {
        this.mEFLayout = mEFLayout;
        return this;
    }

    public BellKeyboard setFunctionLayout(FunctionLayout mFunctionLayout) {
        this.mFunctionLayout = mFunctionLayout;
        return this;
    }

    public BellKeyboard setQuickLayout(QuickLayout mQuickLayout) {
        this.mQuickLayout = mQuickLayout;
        return this;
    }

    public BellKeyboard setEmotionLayout(EmotionLayout mEmotionLayout) {
        this.mEmotionLayout = mEmotionLayout;
        return this;
    }

    /**
     * 创建EmotionKeyboard
     */
    public BellKeyboard build() {
        //设置软件盘的模式：SOFT_INPUT_ADJUST_RESIZE  这个属性表示Activity的主窗口总是会被调整大小，从而保证软件键盘显示空间。
        //从而方便我们计算软件盘的高度
        if (mActivity.get() == null) {
            // Returns null when the activity has already been collected, so a caller chaining from
            // build() must check the result.
            return null;
        }
        // ALWAYS_HIDDEN keeps the keyboard closed when the window gains focus; ADJUST_RESIZE
        // shrinks the window for the keyboard, so the visible frame used by
        // getSupportSoftInputHeight reflects its height.
        mActivity.get().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //隐藏软件盘
        hideSoftInput();
        return this;
    }

    /**
     * 点击返回键时先隐藏表情布局
     */
    public boolean interceptBackPress() {
        // Returning true tells the caller to skip the default back handling.
        if (mEFLayout.isShown()) {
            hideEFLayout();
            //已经拦截
            return true;
        }
        return false;
    }

    /**
     * 显示表情布局
     */
    private void showEmotionLayout() {
        // The show methods share one order: record the flag, hide the keyboard, show the container
        // and the chosen panel, hide the other two, then call layoutUp on the activity.
        flag = 0;
        hideSoftInput();
        mEFLayout.setVisibility(View.VISIBLE);
        mEmotionLayout.setVisibility(View.VISIBLE);
        mFunctionLayout.setVisibility(View.GONE);
        mQuickLayout.setVisibility(View.GONE);
        if (mActivity.get() != null && mActivity.get() instanceof ILayoutUp) {
            ((ILayoutUp) mActivity.get()).layoutUp();
        }
    }

    private void showQuickLayout() {
        flag = 2;
        if(mActivity.get() != null) {
            // The quick layout also reports a view event, but only while the activity is still
            // alive.
            String pageSource = AppUtil.generatePageInfoKey(mActivity.get());
            Statistics.getChannel("cbg").writeModelView(pageSource, "b_q3csmybi", null, "c_klntexcw");
        }
        hideSoftInput();
        mEFLayout.setVisibility(View.VISIBLE);
        mEmotionLayout.setVisibility(View.GONE);
        mFunctionLayout.setVisibility(View.GONE);
        mQuickLayout.setVisibility(View.VISIBLE);
        if (mActivity.get() != null && mActivity.get() instanceof ILayoutUp) {
            ((ILayoutUp) mActivity.get()).layoutUp();
        }
    }
    /**
     * 显示功能布局
     */
    private void showFunctionLayout() {
        flag = 1;
        hideSoftInput();
        mEFLayout.setVisibility(View.VISIBLE);
        mFunctionLayout.setVisibility(View.VISIBLE);
        mEmotionLayout.setVisibility(View.GONE);
        mQuickLayout.setVisibility(View.GONE);
        if (mActivity.get() != null && mActivity.get() instanceof ILayoutUp) {
            ((ILayoutUp) mActivity.get()).layoutUp();
        }
    }


    //获取软件盘的高度
    private int getSoftInputHeight() {
        // A live measurement wins; with the keyboard hidden it is 0, so the last saved height is
        // used, or 0 if none was ever saved.
        int softInputHeight = getSupportSoftInputHeight();
        if (softInputHeight == 0) {
            softInputHeight = mSp.getInt(SHARE_PREFERENCE_SOFT_INPUT_HEIGHT, 0);
        }
        return softInputHeight;
    }

    /**
     * 隐藏表情布局
     */
    public void hideEFLayout() {
        if (mEFLayout.isShown()) {
            // Hiding is posted to the view's queue, so the container turns GONE after the current
            // event, after the focus request in showSoftInput; isShown is still checked right
            // away.
            mEFLayout.post(new Runnable() {
                @Override
                public void run() {
                    mEFLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    //隐藏快捷回复
    private void hideQuickLayout() {
        if (mQuickLayout.isShown()) {
            mQuickLayout.post(new Runnable() {
                @Override
                public void run() {
                    mQuickLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 锁定内容高度，防止跳闪
     */
    private void lockContentHeight(boolean showSoftInput, int comeHeight) {
        // Requires the content view's parent to be a LinearLayout, since the cast fails otherwise.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
        if (!showSoftInput) {
            // Example: content 1000 px, keyboard 800, panel 600; false gives 1000 + (800 − 600) =
            // 1200, true gives 1000 − 200 = 800.
            params.height = (mContentView.getHeight() + (getSoftInputHeight() - comeHeight));
        }else{
            params.height = mContentView.getHeight()-(getSoftInputHeight() - comeHeight);
        }
        Log.e("MJJ","params.height="+params.height+"   come height ="+comeHeight);
        // Weight zero makes the LinearLayout use the fixed height instead of sharing leftover
        // space, until unlockContentHeightDelayed sets it back to 1.
        params.weight = 0.0F;
    }

    /**
     * 软件盘高度，SDK >= 20 时加上底部虚拟按键栏的高度
     */
    public int getSoftInputHeightTemp() {
        // For API 20 and up this adds back the navigation bar height that
        // getSupportSoftInputHeight subtracted.
        int softInputHeight = getSoftInputHeight();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            softInputHeight += getSoftButtonsBarHeight();
        }
        return softInputHeight;
    }

    /**
     * 一定时间后释放内容高度
     */
    private void unlockContentHeightDelayed() {
        // The 300 ms delay lets the keyboard or panel settle before weight 1 lets the content fill
        // the remaining space again; posting on the edit text runs it on the UI thread.
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((LinearLayout.LayoutParams) mContentView.getLayoutParams()).weight = 1.0F;
            }
        }, 300L);
    }


    /**
     * 编辑框获取焦点，并显示软件盘
     */
    private void showSoftInput() {
        mEditText.requestFocus();
        // Posted so the request runs after the focus change has been processed.
        mEditText.post(new Runnable() {
            @Override
            public void run() {
                mInputManager.showSoftInput(mEditText, 0);
            }
        });

    }

    /**
     * 隐藏软件盘
     */
    public void hideSoftInput() {
        // Uses the edit text's window token, so it closes the keyboard for that window whichever
        // view holds focus.
        mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }


    /**
     * 是否显示了软件盘
     */
    public boolean isSoftInputShown() {
        // Based on a live measurement, which also saves any positive height as a side effect.
        return getSupportSoftInputHeight() > 0;
    }

    /**
     * 获取软件盘的高度
     *
     */
    private int getSupportSoftInputHeight() {
        if (mActivity == null) {
            return 0;
        }
        // Keyboard height is the root view height minus the bottom of the visible frame; example:
        // root 1920, r.bottom 1100 gives 820, then minus a 120 px navigation bar on API 20+ gives
        // 700.
        Rect r = new Rect();
        /**
         * decorView是window中的最顶层view，可以从window中通过getDecorView获取到decorView。
         * 通过decorView获取到程序显示的区域，包括标题栏，但不包括状态栏。
         */
        mActivity.get().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        //获取屏幕的高度
        int screenHeight = mActivity.get().getWindow().getDecorView().getRootView().getHeight();
        //计算软件盘的高度
        int softInputHeight = screenHeight - r.bottom;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // When SDK Level >= 20 (Android L), the softInputHeight will contain the height of softButtonsBar (if has)
            softInputHeight = softInputHeight - getSoftButtonsBarHeight();
        }

        // A negative result is only logged and returned as is; isSoftInputShown then reports no
        // keyboard.
        if (softInputHeight < 0) {
            Log.w(TAG, "EmotionKeyboard--Warning: value of softInputHeight is below zero!");
        }
        if (softInputHeight > 0) {
            // Only positive heights are saved; apply() writes to disk in the background.
            mSp.edit().putInt(SHARE_PREFERENCE_SOFT_INPUT_HEIGHT, softInputHeight).apply();
        }
        return softInputHeight;
    }

    /**
     * 底部虚拟按键栏的高度
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private int getSoftButtonsBarHeight() {
        if (mActivity.get() == null) {
            return 0;
        }
        // getMetrics gives the usable height without the navigation bar and getRealMetrics the
        // full display; example: real 2040, usable 1920 gives a 120 px bar.
        DisplayMetrics metrics = new DisplayMetrics();
        //这个方法获取可能不是真实屏幕的高度
        mActivity.get().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        //获取当前屏幕的真实高度
        mActivity.get().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }
    }

    public int getKeyBoardHeight() {
        // Falls back to 400 when nothing is saved, unlike getSoftInputHeight, which falls back to
        // 0.
        return mSp.getInt(SHARE_PREFERENCE_SOFT_INPUT_HEIGHT, 400);
    }

    /**
     * Implemented by the hosting activity: layoutUp runs after any panel is shown, and dismissPop
     * runs before the function panel opens from a closed state.
     */
    public interface ILayoutUp {
        void layoutUp();

        void dismissPop();
    }
}
