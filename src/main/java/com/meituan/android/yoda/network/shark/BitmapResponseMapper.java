/*
 * Stateless shared Func1 used by the Rx map step in getBitmapByUrl. It casts each Response and
 * returns SharkNetworkService.decodeBitmapResponse's CaptchaBitmap, or null when decoding fails.
 */
package com.meituan.android.yoda.network.shark;

import com.dianping.nvnetwork.Response;

import rx.functions.Func1;

final class BitmapResponseMapper implements Func1 {

    private static final BitmapResponseMapper instance = new BitmapResponseMapper();

    private BitmapResponseMapper() {

    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        return SharkNetworkService.decodeBitmapResponse((Response) o);
    }
}
