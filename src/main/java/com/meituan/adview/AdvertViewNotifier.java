/*
 * Forwards an advert click, with its position and the held view, to the single listener; listener
 * must be set before notifyClick, or the call throws NullPointerException.
 */
package com.meituan.adview;

import android.view.View;

import com.meituan.adview.bean.Advert;

public class AdvertViewNotifier {
    View view;

    private AdvertViewNotifier.OnAdvertClickListener listener;

    static {
        com.meituan.android.paladin.b.a("3efd254eeba485cf8c370f148a7e8718");
    }

    protected void notifyClick(int position, Advert advert) {
        this.listener.onAdvertClick(this.view, position, advert);
    }

    public interface OnAdvertClickListener {
        void onAdvertClick(View view, int position, Advert advert);
    }
}
