/*
 * Builds the view for a tab's label by inflating a layout under the TabHost's tab widget and
 * putting the given title into its title TextView. The layout is either passed in or, when left at
 * 0, resolved to a default on the first call.
 */
package com.dianping.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;

public class TabIndicatorFactory {

    private final CharSequence title;

    private Context context;

    private int layoutId;

    static {
        PaladinResources.trace("d7cffa119e763fe028fbf44c745964f0");
    }

    public TabIndicatorFactory(Context context, CharSequence title) {
        this.context = context;
        this.title = title;
    }

    public TabIndicatorFactory(Context context, CharSequence title, int layoutId) {
        this(context, title);
        this.layoutId = layoutId;
    }

    public View createIndicatorView(TabHost tabHost) {
        // 0 is the value left by the two-argument constructor; the resolved default is stored, so
        // later calls reuse it.
        if(layoutId == 0){
            layoutId = PaladinResources.resolveLayout(R.layout.tab_indicator_holo);
        }
        // The tab widget is passed as parent with attachToRoot false, so the view gets layout
        // params without being added.
        View tabIndicator = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, // R.layout
                tabHost.getTabWidget(), // tab widget is the parent
                false);

        // Any layout used must contain a TextView with android.R.id.title.
        final TextView tv = (TextView) tabIndicator.findViewById(android.R.id.title);
        tv.setText(title);

        return tabIndicator;
    }

}
