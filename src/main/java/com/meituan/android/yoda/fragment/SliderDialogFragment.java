/*
 * Shows a slider check in a dialog: the user drags a block along a track, each drag is recorded as
 * a list of touch points, and a drag that covers slipLength submits the verification. On submit,
 * the newest traces (up to three) are built into JSON along with the track size, the block's
 * screen position, two timestamps and two counters. The JSON is encrypted with the request code
 * and sent through BehaviorVerifyCallback, which is given this fragment as its listener. The reply
 * comes back through onYodaResponse or onError. Success shows a pass image and dismisses after 500
 * ms. An error hands off to a second check, or dismisses with a toast, or shows the message and
 * resets the slider. mVerifyRunning is shared by the outer class and BlockTouchListener, and it
 * blocks touch input from the moment of submit until resetAfterError.
 */
package com.meituan.android.yoda.fragment;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.action.FragmentActions;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.callbacks.BehaviorVerifyCallback;
import com.meituan.android.yoda.config.ErrorCodeConfig;
import com.meituan.android.yoda.config.launch.LaunchConfigHolder;
import com.meituan.android.yoda.config.ui.UiConfigManager;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.CallerRegistry;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.StatusWatcher;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.util.DrawableUtils;
import com.meituan.android.yoda.xxtea.XxteaCipher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public final class SliderDialogFragment extends BaseDialogFragment implements FragmentSwitchListener {

    static {
        PaladinResources.register("4720b2b9b9bb273a56b4bf02b14eade7");
    }

    private ImageView sliderBlock;

    private TextView sliderText;

    private TextView greenBlock;

    private ImageView sliderLoading;

    /**
     * Set once in initSliderBlock. Every point's timeOffset is measured from this, so points from
     * all attempts share one time base.
     */
    private long initTimeStamp;

    /**
     * Set only on the very first ACTION_DOWN, not on each drag, and sent next to initTimeStamp.
     */
    private long firstSlipTimeStamp;

    /**
     * sliderTop and sliderLeft hold the block's screen position, captured on the first touch and
     * sent as the client position.
     */
    private float sliderTop;

    private float sliderLeft;

    /**
     * Horizontal distance from the touch-down point at which a drag counts as complete.
     */
    private float slipLength;

    /**
     * True from completeSlide until resetAfterError runs. While it is true, onTouch consumes and
     * ignores every event.
     */
    private boolean mVerifyRunning = false;

    private float sliderLength;

    private float sliderHeight;

    /**
     * Set on every ACTION_DOWN and cleared by completeSlide. Move events are ignored while it is
     * false.
     */
    private boolean mTriggerVerify = false;

    private Handler mHandler = new Handler();

    private BlockTouchListener mOnBlockTouthListener;

    /**
     * True only when the configured slider title splits into exactly two parts. Only then does
     * greenBlock show the pass and fail texts.
     */
    private boolean mflag = false;

    @Override
    int getType() {
        return 71;
    }

    @Override
    String getCid() {
        return "c_o5uz5nfk";
    }

    /**
     * Only the request code goes into the arguments Bundle, under "request_code". The switch
     * listener and status watcher are assigned straight to fields on the new instance.
     */
    public static SliderDialogFragment instance(String requestCode,
            FragmentSwitchListener switchListener, StatusWatcher<Integer> statusWatcher) {
        SliderDialogFragment sliderDialogFragment = new SliderDialogFragment();
        sliderDialogFragment.mFragmentSwitchListener = switchListener;
        sliderDialogFragment.mStatusWatcher = statusWatcher;

        Bundle bundle = new Bundle();
        bundle.putString("request_code", requestCode);
        sliderDialogFragment.setArguments(bundle);
        return sliderDialogFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.YodaAlertDialogStyle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(PaladinResources.resolve(R.layout.yoda_fragment_slider), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        sliderBlock = (ImageView) view.findViewById(R.id.yoda_slider_block);
        setSliderBlockDrawable();
        sliderText = (TextView) view.findViewById(R.id.yoda_slider_window_text);
        // The title is split on "-". "A-B" gives two parts, so the second line shows "B", the
        // arrow and lock views are hidden and mflag is set. A title with no "-" shows whole.
        // "A-B-C" gives three parts, so only "A" appears.
        if (UiConfigManager.getConfig().getSliderTitle() != null) {
            String[] strings = UiConfigManager.getConfig().getSliderTitle().split("-");
            sliderText.setText(strings[0]);
            if (strings.length == 2) {
                TextView sliderText1 = (TextView) view.findViewById(R.id.yoda_slider_window_text1);
                sliderText1.setVisibility(View.VISIBLE);

                sliderText1.setText(strings[1]);
                view.findViewById(R.id.yoda_slider_window_arrow).setVisibility(View.GONE);
                view.findViewById(R.id.yoda_slider_window_lock).setVisibility(View.GONE);
                mflag = true;
            }
        }
        greenBlock = (TextView) view.findViewById(R.id.yoda_slider_window_green_block);
        Drawable drawable = UiConfigManager.getConfig().getSliderProgressBackground();
        if (null != drawable) {
            greenBlock.setBackground(drawable);
        }
        sliderLoading = (ImageView) view.findViewById(R.id.yoda_slider_loading);
        view.findViewById(R.id.yoda_slider_window_close)
                .setOnClickListener(this::onCloseClicked);
        initSliderBlock();
    }

    final void onCloseClicked(View view) {
        dismissOnCancel();
    }

    /**
     * The dimensions are read once here. The listener is kept in a field because completeSlide
     * detaches it and resetSlideBlock reattaches the same instance.
     */
    private void initSliderBlock() {
        initTimeStamp = System.currentTimeMillis();
        slipLength = DisplayUtils.getDimension(R.dimen.yoda_slip_length);
        // 滑动区域高度
        sliderHeight = DisplayUtils.getDimension(R.dimen.yoda_slider_height);
        // 滑动区域长度
        sliderLength = DisplayUtils.getDimension(R.dimen.yoda_slider_length);
        mOnBlockTouthListener = new BlockTouchListener();
        sliderBlock.setOnTouchListener(mOnBlockTouthListener);
    }

    /**
     * Holds the per-drag state. traces keeps at most the three newest traces, while sampleCount
     * counts every recorded attempt, including those dropped from the queue.
     */
    class BlockTouchListener implements View.OnTouchListener {

        private float startRawX;
        private float blockOffset;
        private int startGreenWidth;
        private Queue<List<float[]>> traces = new LinkedList<>();
        private List<float[]> currentTrace;
        private long startTime;
        private boolean firstTouch = true;
        private int sampleCount = 0;
        private int longPressCount = 0;
        private boolean longPressed = false;
        private boolean moved = false;
        ValueAnimator animator;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // 过滤其他的输入方式
            if (event.getSource() == 0) return true;
            // Together with the source check, this drops events whose source or first tool type is
            // unknown (value 0). They are consumed, so they never move the block or record points.
            if (event.getPointerCount() > 0 && event.getToolType(0) == 0) return true;

            // 已经提交验证，就不接收事件了
            if (mVerifyRunning) return true;

            //down
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Only the first down of the listener's life records firstSlipTimeStamp and the
                // block's screen position. Later drags reuse them.
                if (firstTouch) {
                    // 点击初始化
                    firstSlipTimeStamp = System.currentTimeMillis();
                    int[] location = new int[2];
                    sliderBlock.getLocationOnScreen(location);
                    sliderTop = location[1];
                    sliderLeft = location[0];
                    firstTouch = false;
                }

                mTriggerVerify = true;

                moved = false;
                longPressed = false;
                // Start time of this drag only, used for the 3000 ms timeout on move events.
                startTime = System.currentTimeMillis();
                // 初始化一个新的轨迹列表
                currentTrace = new ArrayList<>();

                startRawX = event.getRawX();
                // The offsets are stored so updateSlider only has to add the current raw x.
                // Example: block x 0, green width 40 and down at rawX 100 give blockOffset -100
                // and startGreenWidth -60. At rawX 160 the block is at 60 and the width is 100.
                blockOffset = sliderBlock.getX() - startRawX;
                startGreenWidth = greenBlock.getLayoutParams().width - (int) startRawX;
                return true;
            }

            //move
            else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                moved = true;
                // 滑动超3秒 超时逻辑
                if (System.currentTimeMillis() - startTime > 3000 && !mVerifyRunning && !longPressed) {
                    // 记录超时
                    longPressCount++;
                    // The timeout is checked only when a move arrives. The drag is counted once,
                    // its trace is recorded and the block snaps back. longPressed then swallows
                    // the remaining moves until the next down, and ACTION_UP does not record the
                    // trace a second time.
                    longPressed = true;

                    // 记录轨迹
                    recordTrace();
                    return true;
                }

                if (longPressed) {
                    return true;
                }

                if (!mTriggerVerify) {
                    return true;
                }

                final float offset = event.getRawX();

                TouchPoint point = new TouchPoint();
                point.x = offset;
                point.y = event.getRawY();
                point.timeOffset = System.currentTimeMillis() - initTimeStamp;
                // Each point is stored as four floats: 0, raw x, raw y and milliseconds since
                // initTimeStamp.
                currentTrace.add(point.toArray());

                // 发现滑动到顶，直接提交上传
                if (offset - startRawX >= slipLength) {
                    // disable listener
                    completeSlide();
                    return true;
                }

                // This is reached only while the drag is shorter than slipLength, so the block
                // never passes the end point during normal moves.
                updateSlider(offset);

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (moved) {
                    // The click statistic is sent only when the drag included at least one move
                    // event.
                    StatisticsModel.of(createEmptyCollection("b_4qonqfpf")).sendClick();
                }

                // 已经长按完毕，滑动到底，提交验证的记录在onTouch
                // up不用管
                if (!mVerifyRunning && !longPressed) {
                    // A drag released before the end is recorded here and the block returns to its
                    // start. Drags that timed out or completed were already recorded and are
                    // skipped.
                    recordTrace();
                }
            }

            return true;
        }

        /**
         * The null check covers recycle, which can set sliderBlock to null.
         */
        private void updateSlider(float rawX) {
            if (sliderBlock == null || greenBlock == null) return;

            sliderBlock.setX(rawX + blockOffset);
            ViewGroup.LayoutParams params = greenBlock.getLayoutParams();
            params.width = startGreenWidth + (int) rawX;
            greenBlock.setLayoutParams(params);
        }

        /**
         * Appends the current trace, evicts the oldest when there are more than three, and resets
         * the block. Example: after five attempts the queue holds attempts three to five and
         * sampleCount is 5. Passing startRawX brings the block and the green width back to their
         * values at touch-down.
         */
        private void recordTrace() {
            // 记录完整轨迹
            traces.add(currentTrace);
            // 轨迹数+1
            ++sampleCount;
            // 保持队列大小
            if (traces.size() > 3) {
                traces.poll();
            }
            updateSlider(startRawX);
        }

        /**
         * Detaching the listener and setting both flags stops all further input before anything is
         * submitted. The block is then placed exactly at slipLength from the down point, even if
         * the finger went past it.
         */
        private void completeSlide() {
            sliderBlock.setOnTouchListener(null);
            mTriggerVerify = false;
            mVerifyRunning = true;

            // 把滑块移到终点
            updateSlider(slipLength + startRawX);

            traces.add(currentTrace);
            // 轨迹数+1
            ++sampleCount;

            // 保持队列大小
            if (traces.size() > 3) {
                traces.poll();
            }

            // 滑动到底，提交验证
            setImageDrawable(sliderBlock, null);
            // The key image is cleared so that only the rotating loading view shows while the
            // request runs.
            sliderLoading.setVisibility(View.VISIBLE);
            // Posting runs the submission after the current touch event has returned.
            mHandler.post(this::submitVerify);
        }

        final void submitVerify() {
            // One full turn every 600 ms, repeating. Cancelled by recycle or by the next submit.
            if (animator != null) {
                animator.cancel();
                animator.removeAllUpdateListeners();
            }
            animator = ValueAnimator.ofInt(0, 360).setDuration(600);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (sliderLoading != null) {
                        sliderLoading.setRotation((int) animation.getAnimatedValue());
                    }
                }
            });
            animator.start();

            StatisticsModel.of(createEmptyCollection("b_d3agi34e")).sendClick();
            // The JSON holds the track size, the block's screen position, both timestamps, the
            // total attempt count, the timeout count and the queued traces.
            String trajectory = new BehaviorVerifyCallback.TrajectoryBuilder()
                    .setZone(sliderLength, sliderHeight)
                    .setClient(sliderLeft, sliderTop)
                    .setTimestamp(initTimeStamp, firstSlipTimeStamp)
                    .setCount(sampleCount)
                    .setTimeout(longPressCount)
                    .addTrajectory(traces)
                    .toJson();
            // The request code is used as the encryption key.
            trajectory = XxteaCipher.encrypt(trajectory, mRequestCode);
            // When the activity is finishing, no request is sent and the spinner started above
            // keeps running until recycle.
            if (!isActivityFinishing()) {
                BehaviorVerifyCallback callback = new BehaviorVerifyCallback(
                        getActivity(), SliderDialogFragment.this, trajectory, mAction);
                // 请求是滑动验证请求，用滑动的回调
                callback.sendBehavior(mRequestCode);
            }
        }
    }

    /**
     * The outer listener gets the result only when the dialog is actually dismissed, which happens
     * 500 ms after the pass image is shown.
     */
    @Override
    public void onYodaResponse(String requestCode, String token) {
        setSuccessDrawable();
        new Handler(this::handleDismissMessage).sendEmptyMessageDelayed(0, 500);
        DialogInterface.OnDismissListener dismissListener =
                dialog -> onResponseDismiss(requestCode, token, dialog);
        if (null != getDialog()) {
            getDialog().setOnDismissListener(dismissListener);
        }
    }

    /**
     * Returning false lets Handler also run its own handleMessage, which does nothing by default.
     */
    final boolean handleDismissMessage(Message messages) {
        dismissOnFinish();
        return false;
    }

    /**
     * Clearing the dismiss listener stops the result from being forwarded more than once.
     */
    final void onResponseDismiss(String requestCode, String token, DialogInterface dialog) {
        if (mFragmentSwitchListener != null) {
            mFragmentSwitchListener.onYodaResponse(requestCode, token);
        }
        if (null != getDialog()) {
            // 把DialogInterface.OnDismissListener置为空
            getDialog().setOnDismissListener(null);
        }
    }

    /**
     * There are three outcomes. If the error carries a new request code, a second check opens
     * after 300 ms. A known error code dismisses with a toast. Any other error shows its message,
     * and the slider resets after 300 ms.
     */
    @Override
    public void onError(String requestCode, Error error) {
        // 处理Fragment状态
        sliderLoading.setVisibility(View.GONE);
        // 带出二次验证的弹窗，该弹窗需要接受结果
        if (error.requestCode != null) {
            new Handler(message -> handleErrorMessage(error, message)).sendEmptyMessageDelayed(0, 300);
            return;
        }

        // 处理滑动的样式
        Drawable errorDrawable = UiConfigManager.getConfig().getSliderFailedDrawable();
        if (errorDrawable != null) {
            setImageDrawable(sliderBlock, errorDrawable);
        } else if (sliderBlock != null) {
            sliderBlock.setImageResource(PaladinResources.resolve(R.drawable.yoda_slider_failed));
        }
        // The failure text is shown only for a two-part title, matching how setSuccessDrawable
        // sets the pass text.
        if (mflag) {
            greenBlock.setText(R.string.yoda_slider_failed);
        }
        Drawable drawable = UiConfigManager.getConfig().getSliderFailedBackground();
        if (null != drawable) {
            greenBlock.setBackground(drawable);
        }

        // 验证失败，自动弹窗自动消失，根据错误码判断
        if (ErrorCodeConfig.isKnownCode(error.code)) {
            mHandler.postDelayed(() -> showErrorToast(error), 200);
            DialogInterface.OnDismissListener dismissListener =
                    dialog -> onErrorDismiss(requestCode, error, dialog);
            if (null != getDialog()) {
                getDialog().setOnDismissListener(dismissListener);
            }
        } else {
            // 错误文案
            if (ErrorCodeConfig.isSpecialError(error)) {
                DisplayUtils.setText(sliderText, R.string.yoda_error_net);
            } else {
                DisplayUtils.setText(sliderText, error.message);
            }

            // 把滑块回归到原位
            mHandler.postDelayed(this::resetAfterError, 300);
        }
    }

    /**
     * Drops the caller registered for the current request and registers a package with status 1
     * and the current action under the new request code. It then starts action 1, passing the new
     * code together with mPreRequestCode when set, or mRequestCode otherwise. If the activity is
     * finishing, it only dismisses.
     */
    final boolean handleErrorMessage(Error error, Message message) {
        // activity 退出时不回调 CallerRegistry
        if (!isActivityFinishing()) {
            // 移除请求，不再处理
            CallerRegistry.remove(mRequestCode);

            // 处理回调参数
            YodaResult result = new YodaResult();
            result.status = 1;
            result.data = new HashMap<>();
            result.data.put("action", mAction);
            CallerPackage errorResponse = new CallerPackage();

            errorResponse.yodaResult = result;
            CallerRegistry.put(error.requestCode, errorResponse);
            if (TextUtils.isEmpty(mPreRequestCode)) {
                FragmentActions.createAction(1)
                        .start(LaunchConfigHolder.getConfig()
                                .getLaunchMode(), mRequestCode, error.requestCode,
                                getActivity(), -1, mFragmentSwitchListener, mStatusWatcher);
            } else {
                FragmentActions.createAction(1)
                        .start(LaunchConfigHolder.getConfig()
                                .getLaunchMode(), mPreRequestCode, error.requestCode,
                                getActivity(), -1, mFragmentSwitchListener, mStatusWatcher);
            }
        }
        dismissOnFinish();
        return false;
    }

    /**
     * The dialog is dismissed first, which fires the dismiss listener set in onError, and then the
     * toast is shown on the activity.
     */
    final void showErrorToast(Error error) {
        dismissOnFinish();
        // 展示错误信息的Toast
        DisplayUtils.showToast(this.getActivity(), error.message);
    }

    final void onErrorDismiss(String requestCode, Error error, DialogInterface dialog) {
        if (mFragmentSwitchListener != null) {
            mFragmentSwitchListener.onError(requestCode, error);
        }
        if (null != getDialog()) {
            // 把DialogInterface.OnDismissListener置为空
            getDialog().setOnDismissListener(null);
        }
    }

    /**
     * The slider is restored before mVerifyRunning is cleared, so no touch can act on a block that
     * is still in its failed state.
     */
    final void resetAfterError() {
        // 恢复SliderBlock的样式和点击事件
        resetSlideBlock();
        mVerifyRunning = false;
    }

    /**
     * Restores the block's position, its white background, its key image and its listener, and
     * sets the green width back to 40 dp. The listener's traces, sampleCount and firstTouch are
     * kept, so the next submission also carries earlier attempts.
     */
    private void resetSlideBlock() {
        if (sliderBlock != null && greenBlock != null) {
            sliderBlock.setX(0);
            sliderBlock.setOnTouchListener(mOnBlockTouthListener);
            ViewGroup.LayoutParams params = greenBlock.getLayoutParams();
            params.width = (int) DisplayUtils.dpToPx(40f);
            greenBlock.setLayoutParams(params);
            sliderBlock.setBackgroundResource(PaladinResources.resolve(R.drawable.yoda_slider_bg_white));
            setSliderBlockDrawable();
            greenBlock.setText("");
        }
    }

    /**
     * The configured key drawable takes priority. Otherwise, under a custom theme, the default key
     * is tinted with the progress background color if that is a ColorDrawable, or else with the
     * theme color if one is set. In every other case it stays untinted.
     */
    private void setSliderBlockDrawable() {
        // 设置滑钮的图片
        Drawable drawable = UiConfigManager.getConfig().getSliderKeyDrawable();
        if (drawable != null) {
            setImageDrawable(sliderBlock, drawable);
        } else {
            Drawable keyDrawable = DisplayUtils.getDrawable(PaladinResources.resolve(R.drawable.yoda_slider_key));
            if (UiConfigManager.getConfig().isCustomTheme()) {
                drawable = UiConfigManager.getConfig().getSliderProgressBackground();
                if (drawable instanceof ColorDrawable) {
                    drawable = DrawableUtils.tint(
                            DrawableUtils.wrap(keyDrawable),
                            ((ColorDrawable) drawable).getColor());
                } else if (UiConfigManager.getConfig().hasThemeColor()) {
                    drawable = DrawableUtils.tint(
                            DrawableUtils.wrap(keyDrawable),
                            UiConfigManager.getConfig().getThemeColor());
                }

            }
            setImageDrawable(sliderBlock, drawable != null ? drawable : keyDrawable);
        }

    }

    /**
     * Hides the spinner and picks the success image with the same rules as setSliderBlockDrawable,
     * starting from the default success image.
     */
    private void setSuccessDrawable() {
        sliderLoading.setVisibility(View.GONE);
        if (mflag) {
            greenBlock.setText(DisplayUtils.getString(R.string.yoda_verify_pass));
        }
        // 验证成功图片的样式
        Drawable drawable = UiConfigManager.getConfig().getSliderSuccessDrawable();
        if (drawable != null) {
            setImageDrawable(sliderBlock, drawable);
        } else {
            Drawable successDrawable = DisplayUtils.getDrawable(PaladinResources.resolve(R.drawable.yoda_slider_success));
            if (UiConfigManager.getConfig().isCustomTheme()) {
                drawable = UiConfigManager.getConfig().getSliderProgressBackground();
                if (drawable instanceof ColorDrawable) {
                    drawable = DrawableUtils.tint(
                            DrawableUtils.wrap(successDrawable),
                            ((ColorDrawable) drawable).getColor());
                } else if (UiConfigManager.getConfig().hasThemeColor()) {
                    drawable = DrawableUtils.tint(
                            DrawableUtils.wrap(successDrawable),
                            UiConfigManager.getConfig().getThemeColor());
                }
            }

            setImageDrawable(sliderBlock, drawable != null ? drawable : successDrawable);
        }
    }

    /**
     * The null check covers views that have not been bound yet or that recycle has set to null.
     */
    private void setImageDrawable(ImageView imageView, Drawable drawable) {
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Stops the view animations, cancels the spinner animator and drops the listener. After this,
     * updateSlider and setImageDrawable skip sliderBlock whenever it has been set to null.
     */
    @Override
    void recycle() {
        if (null != sliderBlock) {
            sliderBlock.clearAnimation();
        }
        if (null != greenBlock) {
            greenBlock.clearAnimation();
            sliderBlock = null;
        }
        if (null != sliderLoading) {
            sliderLoading.clearAnimation();
        }
        if (null != mOnBlockTouthListener) {
            if (null != mOnBlockTouthListener.animator) {
                mOnBlockTouthListener.animator.cancel();
                mOnBlockTouthListener.animator.removeAllUpdateListeners();
                mOnBlockTouthListener.animator = null;
            }
            mOnBlockTouthListener = null;
        }
    }

    /**
     * 滑动轨迹点
     */
    private static class TouchPoint {

        // 滑动像素点
        float x;

        // 纵坐标定位
        float y;

        // 时间点 单位为毫秒
        long timeOffset;

        /**
         * The first element is always 0. The time in milliseconds is stored as a float alongside
         * the coordinates.
         */
        public float[] toArray() {
            return new float[]{0f, x, y, (float) timeOffset};
        }

    }
}
