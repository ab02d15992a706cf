/*
 * Uses the loading view the MRN base fragment builds, changing only its background.
 */
package com.dianping.live.live.mrn;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.meituan.android.mrn.container.MRNBaseFragment;

public class MLiveMRNFragment extends MRNBaseFragment {

    static {
        com.meituan.android.paladin.b.a("b2c3b7a9756d2b24c9547bc5cf83c684");
    }

    @Override
    protected View createProgressView(Context context) {
        View view = super.createProgressView(context);
        // The leading 00 is the alpha byte, so this color is fully transparent whatever its RGB
        // part.
        view.setBackgroundColor(Color.parseColor("#00F0F0F0"));
        return view;
    }
}
