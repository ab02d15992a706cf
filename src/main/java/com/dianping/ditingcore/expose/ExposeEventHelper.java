/*
 * Binds an Activity's content view tree to an exposure listener: each bind registers one handler
 * for both the global layout and scroll-changed callbacks of that tree. Scroll changes are
 * debounced on the main looper, so onScrollStopped fires once scrolling has been quiet for the
 * chosen delay. Global layouts are forwarded only while no scroll stop is pending. That scroll
 * state is one static flag shared by every bound handler.
 */
package com.dianping.ditingcore.expose;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewTreeObserver;

import com.meituan.android.paladin.b;

/**
 * 事件驱动辅助
 * 负责绑定界面，并监听对应事件
 * 目前只监听以下事件：
 * 1、界面全局刷新
 * 2、界面停止滚动
 **/
class ExposeEventHelper {

    static {
        b.a("02f434a4d630e30e3056689887fd2bad");
    }

    /**
     * 监听回调函数
     * 共两种事件
     */
    public interface ExposeEventListener {
        void onGlobalLayout(Context ctx);

        void onScrollStopped(Context ctx);
    }

    ;

    /**
     * 不指定时间延迟，在刷新之后直接处理
     */
    public static final int DELAY_NONE = -1;

    /**
     * 默认刷新事件延迟，默认为200ms
     */
    public static final int DELAY_DEFAULT = 200;

    /**
     * 短时间延迟，默认为100ms
     */
    public static final int DELAY_SHORT = 100;

    /**
     * 长时间延迟，默认为500ms
     */
    public static final int DELAY_LONG = 500;

    /**
     * Cleared by any scroll change and set again when a stop is reported; while it is false,
     * layout callbacks are dropped. Being static, a scroll in one bound page also mutes layout
     * callbacks in every other bound page until a stop arrives.
     */
    private static boolean isScrollStop = true;


    /**
     * 绑定当前Activity，开始监听事件
     */
    public static void bind(Activity activity, ExposeEventListener listener) {
        bind(activity, listener, DELAY_DEFAULT);
    }

    /**
     * 绑定当前Activity，开始监听事件
     * delay为事件延迟时间
     */
    public static void bind(Activity activity, ExposeEventListener listener, int delay) {
        ViewTreeEventHandler handler = new ViewTreeEventHandler(activity, listener, delay);
        //绑定界面事件监听的入口为content。
        ViewTreeObserver observer = activity.findViewById(android.R.id.content).getViewTreeObserver();
        // Both listeners share one handler object, so they share its delay and its pending stop
        // message.
        observer.addOnGlobalLayoutListener(handler);
        observer.addOnScrollChangedListener(handler);
    }

    /**
     * 移除当前Activity，停止监听事件
     */
    public static void unBind(Activity activity) {
        //do nothing
    }


    /***内部类**********************************************************************************/

    private static class ViewTreeEventHandler implements ViewTreeObserver.OnGlobalLayoutListener,
            ViewTreeObserver.OnScrollChangedListener {

        private static final int SCROLL_STOP = 1;

        private Activity mActivity;
        private int mDelay;
        private ExposeEventListener mListener;
        private Handler mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == SCROLL_STOP) {
                    if (mListener != null) {
                        mListener.onScrollStopped(mActivity);
                        // The flag is set back only when a listener exists.
                        isScrollStop = true;
                    }
                }
            }
        };

        public ViewTreeEventHandler(Activity activity, ExposeEventListener listener, int delay) {
            mActivity = activity;
            mListener = listener;
            mDelay = delay;
        }

        @Override
        public void onGlobalLayout() {
            processGlobalLayout(mActivity);
        }

        @Override
        public void onScrollChanged() {
            processScrollChange(mActivity);
        }


        private void processGlobalLayout(Context ctx) {
            if (isScrollStop && mListener != null) {
                mListener.onGlobalLayout(ctx);
            }
        }

        private void processScrollChange(Context ctx) {
            isScrollStop = false;
            if (mDelay > 0) {
                // Removing the pending stop message before posting a new one restarts the wait.
                // With the default 200 ms, scroll events at 0, 150 and 300 ms give one stop report
                // at 500 ms.
                mHandler.removeMessages(SCROLL_STOP);
                Message msg = Message.obtain(mHandler, SCROLL_STOP);
                mHandler.sendMessageDelayed(msg, mDelay);
            } else {
                // With DELAY_NONE or zero, every scroll event is reported as a stop at once, and
                // isScrollStop is set back to true here.
                if (mListener != null) mListener.onScrollStopped(ctx);
                isScrollStop = true;
            }
        }
    }
}
