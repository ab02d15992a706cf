/*
 * After the parent onCreate, configures an object of type e with the ic_web_back drawable resource
 * and 0, then passes it through knbWebCompat.
 */
package com.dianping.ktv.base.fragment;

import android.os.Bundle;

import com.dianping.base.web.ui.NovaTitansFragment;
import com.dianping.dppos.R;
import com.dianping.titans.ui.e;
import com.meituan.android.paladin.b;

public class KTVNovaTitansFragment extends NovaTitansFragment {

    static {
        b.a("2e5d3d6641464ce0c7badd491532eff8");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        e style = new e();
        style.d(b.a(R.drawable.ic_web_back));
        style.e(0);
        knbWebCompat.h().a(style);
    }
}
