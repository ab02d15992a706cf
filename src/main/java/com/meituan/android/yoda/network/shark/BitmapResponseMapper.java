package com.meituan.android.yoda.network.shark;

import com.dianping.nvnetwork.o;

import rx.functions.f;

/**
 * Stateless shared mapper used by getBitmapByUrl. It forwards each response to
 * decodeBitmapResponse, where null marks a failed decode.
 */
final class BitmapResponseMapper implements f {

    private static final BitmapResponseMapper instance = new BitmapResponseMapper();

    private BitmapResponseMapper() {

    }

    public static f getInstance() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        return SharkNetworkService.decodeBitmapResponse((o) o);
    }
}
