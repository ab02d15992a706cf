/*
 * Shows a map info window built from an inflated layout holding a title and a snippet text view,
 * both looked up once in the constructor. Callers then fill it through setTitle and setSnippet,
 * which treat null or empty text differently from each other.
 */
package com.sankuai.meituan.mapsdk.maps;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.dppos.R;

public class DefaultInfoWindowView extends FrameLayout {

    private TextView titleView;
    private TextView snippetView;

    static {
        com.meituan.android.paladin.b.a("e1b244feb941e0f10a5c0a198988378b");
    }

    public DefaultInfoWindowView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(com.meituan.android.paladin.b.a(R.layout.mapsdk_default_info_window_view), this);
        titleView = (TextView) findViewById(R.id.title);
        snippetView = (TextView) findViewById(R.id.snippet);
    }

    public void setTitle(CharSequence title) {
        if (TextUtils.isEmpty(title)) {
            // A null or empty title only clears the text; the title view stays visible and keeps
            // its place in the layout.
            titleView.setText("");
        } else {
            titleView.setText(title);
        }
    }

    public void setSnippet(CharSequence snippet) {
        if (TextUtils.isEmpty(snippet)) {
            // An empty snippet uses GONE, not INVISIBLE, so it takes no layout space and the
            // window shrinks to the title alone.
            snippetView.setVisibility(GONE);
        } else {
            snippetView.setVisibility(VISIBLE);
            snippetView.setText(snippet);
        }
    }
}
