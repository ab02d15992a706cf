/*
 * Covers a Picasso view with a full-screen loading or error mask, added as a sibling in the view's
 * parent and marked with TAG_MASK. Every call first finds and removes any existing mask by that
 * tag, so repeated calls replace the mask instead of stacking it. Both public calls post their
 * work to the host's UI thread and ignore hosts that are not a PicassoVCHost. Clicking the error
 * mask removes it and reports success through the callback, so the caller can reload.
 */
package com.dianping.bridge.module;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.meituan.android.paladin.b;

public class VCMaskLayout {

    /**
     * Found with findViewWithTag, which returns the first match in the parent or its descendants,
     * so any other view given this tag could be removed in the mask's place.
     */
    public static final String TAG_MASK = "PicassoMask";

    static {
        b.a("cf47ae6323c4f096cd4c323bea474f30");
    }

    public static class LoadingArgument {

        /**
         * true adds a loading mask; false only removes the current mask.
         */
        public boolean show;
    }

    public void showLoading(final PCSHost host, final LoadingArgument argument) {
        if (host instanceof PicassoVCHost) {
            ((PicassoVCHost) host).postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // When the Picasso view is missing or its parent is not a ViewGroup, nothing
                    // happens.
                    if (((PicassoVCHost) host).getPicassoView() != null
                        && ((PicassoVCHost) host).getPicassoView().getParent() instanceof ViewGroup) {
                        final ViewGroup parent = (ViewGroup) ((PicassoVCHost) host).getPicassoView().getParent();
                        // Removing before adding keeps at most one mask from these calls in the
                        // parent.
                        View current = parent.findViewWithTag(TAG_MASK);
                        if (current != null) {
                            parent.removeView(current);
                        }
                        if (argument.show) {
                            // Added as the last child, so it draws after the Picasso view.
                            parent.addView(loadingView(host.getContext()));
                        }
                    }
                }
            });
        }
    }

    /**
     * callback is used on click, so it must be non-null when the error view is tapped. argument is
     * not read.
     */
    public void showError(final PCSHost host, final LoadingArgument argument, final PCSCallback callback) {
        if (host instanceof PicassoVCHost) {
            ((PicassoVCHost) host).postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (((PicassoVCHost) host).getPicassoView() != null
                            && ((PicassoVCHost) host).getPicassoView().getParent() instanceof ViewGroup) {
                        final ViewGroup parent = (ViewGroup) ((PicassoVCHost) host).getPicassoView().getParent();
                        View current = parent.findViewWithTag(TAG_MASK);
                        if (current != null) {
                            parent.removeView(current);
                        }
                        parent.addView(errorView(host.getContext(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Looks the mask up again at click time, since a later showLoading
                                // may already have removed or replaced it.
                                View current = parent.findViewWithTag(TAG_MASK);
                                if (current != null) {
                                    parent.removeView(current);
                                }
                                // Reports success with no data after the mask is gone.
                                callback.sendSuccess(null);
                            }
                        }));
                    }
                }
            });
        }
    }

    /**
     * Builds a grey panel with a centred animation above a text line. Both children share one
     * layout params object.
     */
    public static View loadingView(Context context) {
        LinearLayout view = new LinearLayout(context);
        view.setBackgroundColor(0xfff0f0f0);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams attrs = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        attrs.gravity = Gravity.CENTER;
        view.addView(imageView, attrs);
        TextView tv = new TextView(context);
        tv.setText("努力加载中...");
        tv.setTextColor(0xff878787);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        view.addView(tv, attrs);

        AnimationDrawable loadingAnim = new AnimationDrawable();
        imageView.setImageDrawable(loadingAnim);
        // Three frames at 200 ms each make a 600 ms cycle, looped because setOneShot is false.
        loadingAnim.addFrame(context.getResources().getDrawable(b.a(R.drawable.cnbbox_loading_anim_01)), 200);
        loadingAnim.addFrame(context.getResources().getDrawable(b.a(R.drawable.cnbbox_loading_anim_02)), 200);
        loadingAnim.addFrame(context.getResources().getDrawable(b.a(R.drawable.cnbbox_loading_anim_03)), 200);
        loadingAnim.setOneShot(false);
        // Started right away so the animation runs as soon as the view is shown.
        loadingAnim.start();
        view.setTag(TAG_MASK);
        return view;
    }

    /**
     * Builds a grey panel with an image and a retry message. The whole panel takes the click
     * listener.
     */
    public static View errorView(Context context, View.OnClickListener clickListener) {
        LinearLayout view = new LinearLayout(context);
        view.setBackgroundColor(0xfff0f0f0);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(b.a(R.drawable.cnbbox_loading_big));
        // 40 dp of bottom padding spaces the image from the text below it.
        imageView.setPadding(0, 0, 0, PicassoUtils.dip2px(context, 40));
        view.addView(imageView);

        TextView tv = new TextView(context);
        tv.setText("网络出错啦，请点击按钮重新加载");
        tv.setTextColor(0xff878787);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        view.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        view.setOnClickListener(clickListener);
        // The tag lets showLoading, showError and the click handler find and remove this panel.
        view.setTag(TAG_MASK);
        return view;
    }
}
