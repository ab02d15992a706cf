/*
 * Singleton Func1 used in getBitmap's Rx map step. It casts the emitted Response and returns
 * decodeBitmapResult's CaptchaBitmap, or null when decoding fails.
 */
package com.meituan.android.yoda.network.shark;

import com.dianping.nvnetwork.Response;

import rx.functions.Func1;

final class BitmapResultMapper implements Func1 {

    private static final BitmapResultMapper instance = new BitmapResultMapper();

    private BitmapResultMapper() {

    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        return SharkNetworkService.decodeBitmapResult((Response) o);
    }
}
