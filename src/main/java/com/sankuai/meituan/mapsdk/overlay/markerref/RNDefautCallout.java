/*
 * A plain FrameLayout used as a default callout. It inflates the default_callout layout and sets
 * text on its title and snippet views.
 */
package com.sankuai.meituan.mapsdk.overlay.markerref;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class RNDefautCallout extends FrameLayout {
    static {
        b.a("9e053a4c8fd1db2798d7cb78dd25ad19");
    }

    /**
     * Both fields are looked up once in the constructor and are never reassigned.
     */
    TextView titleView;
    TextView snippetView;

    public RNDefautCallout(Context context) {
        super(context);
        // Inflating with this view as the root adds the layout's views as children. Because of
        // that, the findViewById calls below can find them, so they must come after this line.
        LayoutInflater.from(context).inflate(b.a(R.layout.default_callout), this);
        titleView = (TextView) findViewById(R.id.title);
        snippetView = (TextView) findViewById(R.id.snippet);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setSnippet(CharSequence snippet) {
        snippetView.setText(snippet);
    }


}
