/*
 * Base banner for in-app pushes. It times the banner's auto-dismiss, plays its sound or vibration,
 * tracks touches and reports that a message was read. The constructor posts a 4-second
 * auto-dismiss, inflates the subclass layout and parses the message via PushMessageHelper, then
 * signals by the "sound" value; subclasses call initViews after super(). A touch cancels the
 * timer. A drag scrolls the banner, a tap opens the link and marks the message read, and any
 * release dismisses it. Detaching cancels the timer and stops the ringtone and vibration.
 */
package com.dianping.push;

import android.app.Activity;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.dianping.base.push.pushservice.PushConfig;
import com.dianping.dppos.R;

import org.json.JSONObject;

/**
 * app内推送的基类view，响铃，震动等声音信号处理在此处理
 * 
 */
public abstract class MerAppInnerPushView extends FrameLayout implements View.OnTouchListener {

    /**
     * Replaced by the full parsed message in parseExtra; subclasses read its nested "extra"
     * object.
     */
    protected JSONObject extra = new JSONObject();
    protected String title;             // 标题
    protected String content;           // 内容
    protected String url = PushConfig.defaults.getDefaultUrl();    // 跳转链接
    private int soundType = 0;        // 默认0是铃声加震动，1是铃声，2是震动，3是静音
    private Vibrator vibrator;
    private Ringtone ringtone;
    private String pushKey;
    /**
     * Main-looper handler, so the auto-dismiss runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());   // 4s auto dismiss
    private static final long AUTO_DISMISS_TIME = 4 * 1000L;

    /**
     * 触摸屏幕相关
     */
    private int downX;
    /**
     * downX and downY follow the last pointer position during a drag; startX and startY keep where
     * the finger first went down.
     */
    private int downY;
    private int startX;
    private int startY;
    /**
     * Compared against raw pixel coordinates, not density-scaled units.
     */
    private int touchSlop = 20;
    /**
     * Once set to true it never goes back to false; each ACTION_UP dismisses the view anyway.
     */
    private boolean moved = false;


    public MerAppInnerPushView(Context context, String pushKey) {
        super(context);
        this.pushKey = pushKey;
        setupView(context);
    }

    private void setupView(Context context) {

        // Scheduled before anything else, so the banner goes away after 4 s unless a touch cancels
        // it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, AUTO_DISMISS_TIME);

        setOnTouchListener(this);
        setTag("app_inner_push_view");
        // getInflateLayout() runs on the subclass from inside the superclass constructor, before
        // subclass fields are initialized, so implementations must only return a resource id.
        inflate(context, getInflateLayout(), this);
        // Runs before the subclass's initViews, so title, content and url are set by the time
        // views are bound.
        parseExtra();
    }

    protected Animation getInAnimation() {
        Animation animIn = AnimationUtils.loadAnimation(getContext(), R.anim.app_inner_push_top_in);
        animIn.setInterpolator(new DecelerateInterpolator());
        return animIn;
    }

    protected Animation getOutAnimation() {
        Animation animIn = AnimationUtils.loadAnimation(getContext(), R.anim.app_inner_push_top_out);
        return animIn;
    }

    /**
     * 解析推送标志
     * 
     */
    private void parseExtra() {
        extra = PushMessageHelper.handlePushMessage(getContext(), pushKey, true);
        try {
          
            // A missing title or url falls back to PushConfig defaults; a missing content becomes
            // "".
            title = extra.optString("title", PushConfig.defaults.getDefaultTitle());
            content = extra.optString("content");
            url = extra.optString("url", PushConfig.defaults.getDefaultUrl());
            // A sound value outside 0 to 3, for example 5, matches no branch and produces no
            // signal.
            soundType = extra.optInt("sound", 0);
            if (soundType == 1) {
                playRingtone();
            } else if (soundType == 2) {
                vibrate();
            } else if (soundType == 3) {
                // 静音，无任何声音信号
            } else if (soundType == 0) {
                playRingtone();
                vibrate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 震动
     */
    protected void vibrate() {
        if (getContext() == null) {
            return;
        }
        // Kept in a field so onDetachedFromWindow can cancel it; the repeat index -1 means the
        // pattern is not repeated.
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // 开始震动
        long[] patter = {};
        vibrator.vibrate(patter, -1);
    }

    /**
     * 铃声播放
     */
    private void playRingtone() {
        if (getContext() == null) {
            return;
        }
        // Uses the default notification sound; kept so onDetachedFromWindow can stop it.
        ringtone = RingtoneManager.getRingtone(getContext().getApplicationContext(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        ringtone.play();
    }

    /**
     * 取消4s消失的定时任务
     */
    private void cancelDismissTimer() {
        if (handler != null) {
            // Passing null clears every pending post on this handler, which includes the
            // auto-dismiss runnable.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void dismiss () {
        // Removal goes through InnerPushManager and only happens when the view was created with an
        // Activity context.
        if (getContext() != null
                && getContext() instanceof Activity) {
        InnerPushManager.getInstance().removePushView((Activity) getContext());
    }
    }

    abstract void initViews();

    abstract void openLink();

    abstract int getInflateLayout();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Any failure to load the entry animation is logged, and the banner still shows
            // without it.
            startAnimation(getInAnimation());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 处理消息已读
    protected void markMessageRead() {
        try {
            String msgId = extra.optString("pushmsgid");
            // Reports the open only when a push message id is present.
            if (!TextUtils.isEmpty(msgId)) {
                PushMessageHelper.reportPushOpened(msgId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Detaching stops pending dismissal and any sound or vibration still playing, so a
            // banner removed early stops alerting.
            cancelDismissTimer();
            if (ringtone != null) {
                ringtone.stop();
            }
            if (vibrator != null) {
                vibrator.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Once a touch starts, the banner no longer auto-dismisses; the ACTION_UP branch
                // is what removes it.
                cancelDismissTimer();
                startX = (int) event.getX();
                startY = (int) event.getY();
                downX = startX;
                downY = startY;
                break;
            case MotionEvent.ACTION_UP:
                final int currentX = (int) event.getX();
                final int currentY = (int) event.getY();
                if (moved) {

                } else {
                    // Example: down at (100, 50) and up at (110, 60) differ by 10 on each axis,
                    // within the 20-pixel slop, so this is a tap. An up at (100, 80) differs by 30
                    // and counts as a move.
                    if (Math.abs(currentX - startX) <= touchSlop && Math.abs(currentY - startY) <= touchSlop) {
                        moved = false;
                    } else {
                        moved = true;
                    }
                }
                if (!moved) {
                    openLink();
                    markMessageRead();
                }

                // Every release dismisses the banner, whether it was a tap or a drag.
                dismiss();
                break;
            case MotionEvent.ACTION_MOVE:
                final int currX = (int) event.getX();
                final int currY = (int) event.getY();

                // diffY is positive when the finger moves up. Example: downY 50, currY 40 gives
                // scrollBy(0, 10).
                final int diffY = downY - currY;

                downX = currX;
                downY = currY;

                // Upward drags always scroll; downward drags scroll only while the content is
                // already scrolled up, so the banner follows a swipe up.
                if (getScrollY() > 0 || diffY > 0) {
                    scrollBy(0, diffY);
                }
                if (moved) {

                } else {
                    // Compares the current position with the start point, since downX and downY
                    // were just updated.
                    if (Math.abs(downX - startX) > touchSlop || Math.abs(downY - startY) > touchSlop) {
                        moved = true;
                    }
                }
                break;
        }
        return true;
    }
}
