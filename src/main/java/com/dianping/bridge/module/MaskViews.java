/*
 * Builds two overlay views, one for loading and one for a load failure, each a vertical, centered
 * LinearLayout on an opaque light grey background with grey 16dp text. Both are tagged
 * "PicassoMask" so callers can find or remove whichever mask is showing by that tag.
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
import com.meituan.android.paladin.b;

public class MaskViews {
    static {
        b.a("cf47ae6323c4f096cd4c323bea474f30");
    }

    public static View createLoadingMask(Context context) {
        LinearLayout view = new LinearLayout(context);
        view.setBackgroundColor(0xfff0f0f0);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);

        ImageView imageView = new ImageView(context);
        // The same layout params serve the image and the text, keeping both centered.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        view.addView(imageView, lp);

        TextView textView = new TextView(context);
        textView.setText("努力加载中...");
        textView.setTextColor(0xff878787);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        view.addView(textView, lp);

        // Three frames at 200 ms each loop without end, so one cycle takes 600 ms; start is called
        // right away, before the view is attached anywhere.
        AnimationDrawable animationDrawable = new AnimationDrawable();
        imageView.setImageDrawable(animationDrawable);
        animationDrawable.addFrame(context.getResources().getDrawable(b.a(R.drawable.cnbbox_loading_anim_01)),
                200);
        animationDrawable.addFrame(context.getResources().getDrawable(b.a(R.drawable.cnbbox_loading_anim_02)),
                200);
        animationDrawable.addFrame(context.getResources().getDrawable(b.a(R.drawable.cnbbox_loading_anim_03)),
                200);
        animationDrawable.setOneShot(false);
        animationDrawable.start();
        view.setTag("PicassoMask");
        return view;
    }

    public static View createErrorMask(Context context, View.OnClickListener listener) {
        LinearLayout view = new LinearLayout(context);
        view.setBackgroundColor(0xfff0f0f0);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(b.a(R.drawable.cnbbox_loading_big));
        // The 40dp bottom padding is converted to pixels for this context's density and separates
        // the image from the message.
        imageView.setPadding(0, 0, 0, PicassoUtils.dip2px(context, 40.0F));
        view.addView(imageView);

        TextView textView = new TextView(context);
        textView.setText("网络出错啦，请点击按钮重新加载");
        textView.setTextColor(0xff878787);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        view.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The whole mask is the click target, so a tap anywhere on it runs the listener, which is
        // how the reload the message asks for gets triggered.
        view.setOnClickListener(listener);
        view.setTag("PicassoMask");
        return view;
    }
}
