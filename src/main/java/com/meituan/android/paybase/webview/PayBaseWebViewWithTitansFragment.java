package com.meituan.android.paybase.webview;

import com.sankuai.meituan.android.knb.KNBWebFragment;

/** The pay base's web page: a KNB (Titans) page of the "url" argument; back goes back in its history, else closes. */
public class PayBaseWebViewWithTitansFragment extends KNBWebFragment {

    public void onBackPressed() {
        knbWebCompat.onBackPressed();
    }
}
