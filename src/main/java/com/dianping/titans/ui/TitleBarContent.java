/*
 * Lists what a title view must add to BaseTitleBar.ITitleContent: a title click listener, posting
 * to the UI thread, a detached check and setting a bitmap title through an optional interceptor.
 */
package com.dianping.titans.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.dianping.titans.widget.BaseTitleBar;

public interface TitleBarContent extends BaseTitleBar.ITitleContent {

    void setOnTitleClickListener(View.OnClickListener listener);

    ImageTitleInterceptor getImageTitleInterceptor();

    void runOnUiThread(Runnable runnable);

    boolean isDetachedFromWindow();

    boolean setTitleImage(Bitmap bitmap);

    interface ImageTitleInterceptor {
        /**
         * One overload receives both the url and a bitmap, the other only the url; each returns
         * the bitmap to use.
         */
        Bitmap interceptImage(String url, Bitmap bitmap);

        Bitmap interceptImage(String url);
    }
}
