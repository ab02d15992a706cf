/*
 * Covers a Picasso page with a full-page loading or network-error mask. showLoading and showError
 * act only for a PicassoVCHost whose PicassoView has a ViewGroup parent. On the UI thread they
 * remove the first view tagged TAG_MASK from that parent and add a new mask as its last child, so
 * it draws above the page. The static builders tag each mask, which is how later calls find and
 * replace it.
 */
package com.dianping.base;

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

public class ParrotVCMaskLayout {
    static {
        b.a("9ba3dcd3ce4fca128122695dcf4956ca");
    }

    public void showLoading(final PCSHost picassoHost, final LoadingArgument loadingArgument) {
        if (picassoHost instanceof PicassoVCHost) {
            ((PicassoVCHost) picassoHost).postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (((PicassoVCHost) picassoHost).getPicassoView() != null && ((PicassoVCHost) picassoHost).getPicassoView().getParent() instanceof ViewGroup) {
                        ViewGroup parent = (ViewGroup) ((PicassoVCHost) picassoHost).getPicassoView().getParent();
                        View view = parent.findViewWithTag(TAG_MASK);
                        if (view != null) {
                            parent.removeView(view);
                        }
                        // With show false the call only removes an existing mask, which is how
                        // loading is hidden.
                        if (loadingArgument.show) {
                            parent.addView(loadingView(picassoHost.getContext()));
                        }
                    }
                }

            });
        }
    }

    public void showError(final PCSHost picassoHost, final LoadingArgument loadingArgument, final PCSCallback picassoCallback) {
        if (picassoHost instanceof PicassoVCHost) {
            ((PicassoVCHost) picassoHost).postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (((PicassoVCHost) picassoHost).getPicassoView() != null && ((PicassoVCHost) picassoHost).getPicassoView().getParent() instanceof ViewGroup) {
                        final ViewGroup parent = (ViewGroup) ((PicassoVCHost) picassoHost).getPicassoView().getParent();
                        View renderView = parent.findViewWithTag(TAG_MASK);
                        if (renderView != null) {
                            parent.removeView(renderView);
                        }
                        // The error mask is added every time, and the whole mask, not just its
                        // text, takes the tap.
                        parent.addView(errorView(picassoHost.getContext(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The mask is looked up again at tap time, since another call may
                                // have replaced it by then.
                                View renderView = parent.findViewWithTag(TAG_MASK);
                                if (renderView != null) {
                                    parent.removeView(renderView);
                                }
                                // Reports success with no payload once the mask is gone;
                                // picassoCallback is used without a null check.
                                picassoCallback.sendSuccess(null);
                            }
                        }));
                    }
                }
            });
        }
    }

    public static View loadingView(Context context) {
        LinearLayout ll = new LinearLayout(context);
        ll.setBackgroundColor(0xfff0f0f0);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);
        ImageView imageView = new ImageView(context);
        // One params object is shared by both children, which centres the image and the text.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lp.gravity = Gravity.CENTER;
        ll.addView(imageView, lp);

        TextView textView = new TextView(context);
        textView.setText("努力加载中...");
        textView.setTextColor(0xff878787);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        ll.addView(textView, lp);
        // Three frames of 200 ms each loop because one-shot is off, so a full cycle takes 600 ms;
        // the animation starts here, before the view is attached.
        AnimationDrawable drawable = new AnimationDrawable();
        imageView.setImageDrawable(drawable);
        drawable.addFrame(context.getResources().getDrawable(b.a(R.drawable.parrot_cnbbox_loading_anim_01)), 200);
        drawable.addFrame(context.getResources().getDrawable(b.a(R.drawable.parrot_cnbbox_loading_anim_02)), 200);
        drawable.addFrame(context.getResources().getDrawable(b.a(R.drawable.parrot_cnbbox_loading_anim_03)), 200);
        drawable.setOneShot(false);
        drawable.start();

        // showLoading and showError search for this tag when they remove the mask.
        ll.setTag(TAG_MASK);
        return ll;
    }

    public static View errorView(Context context, View.OnClickListener onClickListener) {
        LinearLayout ll = new LinearLayout(context);
        ll.setBackgroundColor(0xfff0f0f0);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(b.a(R.drawable.parrot_cnbbox_loading_big));
        // 40 dp of bottom padding separates the icon from the message below it.
        imageView.setPadding(0, 0, 0, PicassoUtils.dip2px(context, 40));
        ll.addView(imageView);

        TextView textView = new TextView(context);
        textView.setText("网络出错啦，请点击按钮重新加载");
        textView.setTextColor(0xff878787);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        ll.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // The listener is set on the container, so a tap anywhere on the mask triggers it.
        ll.setOnClickListener(onClickListener);

        ll.setTag(TAG_MASK);
        return ll;
    }


    public static class LoadingArgument {
        /**
         * True adds a loading mask; false only removes the current one.
         */
        public boolean show;
    }

    public static final String TAG_MASK = "PicassoMask";
}
