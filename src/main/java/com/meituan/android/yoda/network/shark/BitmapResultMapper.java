package com.meituan.android.yoda.network.shark;

import com.dianping.nvnetwork.o;

import rx.functions.f;

/**
 * Stateless shared mapper used by getBitmap. It forwards each response to decodeBitmapResult,
 * where null marks a failed decode.
 */
final class BitmapResultMapper implements f {

    private static final BitmapResultMapper instance = new BitmapResultMapper();

    private BitmapResultMapper() {

    }

    public static f getInstance() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        return SharkNetworkService.decodeBitmapResult((o) o);
    }
}
