/*
 * Builds two placeholder views in code: a looping loading animation with a caption, and an error
 * panel whose whole area calls a retry listener. Both use the same light gray background and a
 * centred vertical layout. Both carry the tag "PicassoMask", so findViewWithTag can find them.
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
import com.meituan.android.paladin.b;

public class MaskViewFactory {
    static {
        b.a("9ba3dcd3ce4fca128122695dcf4956ca");
    }

    /**
     * Returns a centred column holding an ImageView that plays a three-frame AnimationDrawable,
     * with a caption below it; the animation starts here, before the view is attached anywhere.
     */
    public static View createLoadingView(Context context) {
        LinearLayout loadingView = new LinearLayout(context);
        loadingView.setBackgroundColor(0xfff0f0f0);
        loadingView.setOrientation(LinearLayout.VERTICAL);
        //居中
        loadingView.setGravity(Gravity.CENTER);

        ImageView imageView = new ImageView(context);
        // One centred wrap-content params object is used for both the image and the caption.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        loadingView.addView(imageView, params);

        TextView textView = new TextView(context);
        textView.setText("努力加载中...");
        textView.setTextColor(0xff878787);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        loadingView.addView(textView, params);

        AnimationDrawable animationDrawable = new AnimationDrawable();
        imageView.setImageDrawable(animationDrawable);

        // Each frame shows for 200 ms, so one pass over the three frames takes 600 ms;
        // setOneShot(false) below makes the passes repeat.
        animationDrawable.addFrame(context.getResources().getDrawable(b.a(R.drawable.parrot_cnbbox_loading_anim_01)), 200);
        animationDrawable.addFrame(context.getResources().getDrawable(b.a(R.drawable.parrot_cnbbox_loading_anim_02)), 200);
        animationDrawable.addFrame(context.getResources().getDrawable(b.a(R.drawable.parrot_cnbbox_loading_anim_03)), 200);

        animationDrawable.setOneShot(false);
        animationDrawable.start();

        loadingView.setTag("PicassoMask");
        return loadingView;
    }

    /**
     * The listener is set on the whole LinearLayout, so a tap anywhere on the panel fires it;
     * passing null leaves the panel with no click handling.
     */
    public static View createErrorView(Context context, View.OnClickListener onClickListener) {
        LinearLayout errorView = new LinearLayout(context);
        errorView.setBackgroundColor(0xfff0f0f0);
        errorView.setOrientation(LinearLayout.VERTICAL);
        //居中
        errorView.setGravity(Gravity.CENTER);

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(b.a(R.drawable.parrot_cnbbox_loading_big));
        // 40 dp of bottom padding, converted to pixels for this screen, keeps the image apart from
        // the message below it.
        imageView.setPadding(0, 0, 0, PicassoUtils.dip2px(context, 40));
        errorView.addView(imageView);

        TextView textView = new TextView(context);
        textView.setText("网络出错啦，请点击按钮重新加载");
        textView.setTextColor(0xff878787);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        errorView.addView(textView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        errorView.setOnClickListener(onClickListener);
        errorView.setTag("PicassoMask");
        return errorView;
    }
}
