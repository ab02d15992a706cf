/*
 * Lets Picasso JS cover the page with a loading or error mask. The mask is added to the parent
 * ViewGroup of the host's Picasso view on the UI thread. Both masks carry TAG_MASK, so each call
 * first removes a mask it finds by tag, and at most one mask it adds stays on that parent. Hosts
 * that are not PicassoVCHost, or views without a ViewGroup parent, are silently ignored.
 */
package com.dianping.bridge.module;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Keep;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.android_jla_compositebridge.R;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PicassoVCHost;

@PCSBModule
@Keep
public class VCMaskModule {

    /**
     * Tag used to find the current mask under the parent, whichever kind it is.
     */
    public static final String TAG_MASK = "PicassoMask";

    @PCSBMethod(name = "showLoading")
    @Keep
    public void showLoading(final PCSHost host,
                            final LoadingArgument arg) {
        if (host instanceof PicassoVCHost) {
            ((PicassoVCHost) host).postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (((PicassoVCHost) host).getPicassoView() != null &&
                            ((PicassoVCHost) host).getPicassoView().getParent() instanceof ViewGroup) {
                        ViewGroup parent = (ViewGroup) ((PicassoVCHost) host).getPicassoView().getParent();
                        View maskView = parent.findViewWithTag(TAG_MASK);
                        if (maskView != null) {
                            parent.removeView(maskView);
                        }
                        // With show false the call only removes the existing mask, so it also
                        // serves as hide.
                        if (arg.show) {
                            // Added as the last child without layout params, so its size and
                            // stacking follow the parent's layout type.
                            parent.addView(loadingView(host.getContext()));
                        }
                    }
                }
            });
        }

    }

    @PCSBMethod(name = "showError")
    @Keep
    public void showError(final PCSHost host,
                          LoadingArgument argument,
                          final PCSCallback callback) {
        if (host instanceof PicassoVCHost) {
            ((PicassoVCHost) host).postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (((PicassoVCHost) host).getPicassoView() != null &&
                            ((PicassoVCHost) host).getPicassoView().getParent() instanceof ViewGroup) {
                        final ViewGroup parent = (ViewGroup) ((PicassoVCHost) host).getPicassoView().getParent();
                        View maskView = parent.findViewWithTag(TAG_MASK);
                        if (maskView != null) {
                            parent.removeView(maskView);
                        }
                        // The callback fires only when the user taps the error mask. The tap first
                        // removes the mask and then reports success, so JS can retry the load.
                        parent.addView(errorView(host.getContext(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                View maskView = parent.findViewWithTag(TAG_MASK);
                                if (maskView != null) {
                                    parent.removeView(maskView);
                                }
                                callback.sendSuccess(null);
                            }
                        }));
                    }
                }
            });
        }
    }

    @PCSModel
    @Keep
    public static class LoadingArgument {
        /**
         * True adds the loading mask; false only clears any mask.
         */
        public boolean show;
    }

    /**
     * Builds a centered grey column with an animated image above a loading message, tagged so
     * showLoading and showError can later find and remove it.
     */
    public static View loadingView(final Context context) {
        LinearLayout loadingView = new LinearLayout(context);
        loadingView.setBackgroundColor(0xfff0f0f0);
        loadingView.setOrientation(LinearLayout.VERTICAL);
        loadingView.setGravity(Gravity.CENTER);

        ImageView imageView = new ImageView(context);
        // One params object is shared by the image and the text, so both are centered wrap-content
        // children.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        loadingView.addView(imageView, params);

        TextView textView = new TextView(context);
        textView.setText("努力加载中...");
        textView.setTextColor(0xff878787);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        loadingView.addView(textView, params);

        AnimationDrawable animationDrawable = new AnimationDrawable();
        imageView.setImageDrawable(animationDrawable);
        // Three frames of 200 ms each loop non-stop, a 600 ms cycle, starting as soon as the view
        // is built.
        animationDrawable.addFrame(context.getResources().getDrawable(R.drawable.picassobox_loading_anim_01), 200);
        animationDrawable.addFrame(context.getResources().getDrawable(R.drawable.picassobox_loading_anim_02), 200);
        animationDrawable.addFrame(context.getResources().getDrawable(R.drawable.picassobox_loading_anim_03), 200);
        animationDrawable.setOneShot(false);
        animationDrawable.start();

        loadingView.setTag(TAG_MASK);
        return loadingView;
    }

    /**
     * Builds a grey column with a static image and an error message; the whole view is the click
     * target and carries the mask tag.
     */
    public static View errorView(final Context context, final View.OnClickListener listener) {
        LinearLayout errorView = new LinearLayout(context);
        errorView.setBackgroundColor(0xfff0f0f0);
        errorView.setOrientation(LinearLayout.VERTICAL);
        errorView.setGravity(Gravity.CENTER);

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.picassobox_loading_big);
        // 40dp of bottom padding, converted to pixels for this context, separates the image from
        // the text.
        imageView.setPadding(0, 0, 0, PicassoUtils.dip2px(context, 40));
        errorView.addView(imageView);

        TextView textView = new TextView(context);
        textView.setText("网络出错啦，请点击按钮重新加载");
        textView.setTextColor(0xff878787);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        errorView.addView(textView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        errorView.setOnClickListener(listener);
        errorView.setTag(TAG_MASK);
        return errorView;
    }
}
