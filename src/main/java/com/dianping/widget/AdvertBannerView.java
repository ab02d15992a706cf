/*
 * Shows a dismissible text banner whose close button stores a true flag in the private "banner"
 * SharedPreferences file, under a key made of the banner text followed by the version string.
 * Callers check shouldShow with the same text and version before showing it, so a dismissed
 * text-and-version pair stays hidden while a new version shows again. The close button is built
 * during construction, the text view on the first setText call, and setUrl makes a tap on the
 * whole banner open the given URI.
 */
package com.dianping.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.util.CameraLogTag;
import com.dianping.widget.view.NovaImageView;
import com.dianping.widget.view.NovaRelativeLayout;
import com.meituan.android.paladin.b;

public class AdvertBannerView extends NovaRelativeLayout {
    private TextView textView;
    private NovaImageView removeButton;
    /**
     * Text last passed to setText; it is the first half of the dismissal key, so it should be set
     * before the close button can be tapped.
     */
    String mText;
    private String mAdBannerVersion;

    static {
        b.a("f47d6a6f47b618ed09265abc51fd2bf1");
    }

    public AdvertBannerView(Context context) {
        super(context);
        initViews();
    }

    public AdvertBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setBackgroundResource(b.a(R.drawable.widget_ad_banner_background));
        enableRemoveStyle(true);
    }

    /**
     * Returns true unless the key formed by appending version to key is stored as true; for key
     * "Sale" and version "2" it reads the flag "Sale2", which the close button writes when mText
     * is "Sale" and mAdBannerVersion is "2".
     */
    public static boolean shouldShow(String key, String version) {
        SharedPreferences sharedPreferences = DPApplication.instance().getSharedPreferences("banner", Context.MODE_PRIVATE);
        return !sharedPreferences.getBoolean(key + version, false);
    }

    public void setText(String text, RelativeLayout.LayoutParams params) {
        // The text view is built and added only once; later calls just replace the text, and
        // params is then ignored.
        if (textView == null) {
            textView = new TextView(getContext());
            textView.setClickable(false);
            textView.setTextColor(getResources().getColor(R.color.text_color_gray));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_14));
            if (params != null) {
                addView(textView, params);
            } else {
                // Without caller params the text sits at the left, vertically centred, with a 15
                // dp left margin.
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.leftMargin = CameraLogTag.dip2px(getContext(), 15.0f);
                addView(textView, params);
            }
        }
        mText = text;
        textView.setText(text);
    }

    public void setUrl(final String url) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parsing or starting the activity can throw, for example when no activity handles
                // the URI; the exception is printed and the tap does nothing else.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void enableRemoveStyle(boolean enable) {
        if (removeButton == null) {
            removeButton = new NovaImageView(getContext());
            removeButton.setGAString("close");
            removeButton.setImageResource(b.a(R.drawable.advert_banner_close));
            removeButton.setPadding(CameraLogTag.dip2px(getContext(), 15.0f), CameraLogTag.dip2px(getContext(), 15.0f),
                    CameraLogTag.dip2px(getContext(), 15.0f), CameraLogTag.dip2px(getContext(), 15.0f));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            addView(removeButton, params);
        }
        // Disabling removes the button and drops the reference, so a later enable builds and adds
        // a fresh one.
        if (!enable) {
            removeView(removeButton);
            removeButton = null;
        } else {
           removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences sharedPreferences = DPApplication.instance().getSharedPreferences("banner", Context.MODE_PRIVATE);
                    // apply saves the flag in the background, and the banner is hidden at once
                    // without waiting for it.
                    sharedPreferences.edit().putBoolean(mText + mAdBannerVersion, true).apply();
                    setVisibility(GONE);
                }
            });
        }
    }

    public void setAdBannerVersion(String version) {
        mAdBannerVersion = version;
    }

}
