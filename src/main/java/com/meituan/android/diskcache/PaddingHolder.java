package com.meituan.android.diskcache;

/** Range checks of the cache's buffers. */
final class PaddingHolder {
    private PaddingHolder() {
    }

    /** The range offset..offset+count lies within size. */
    static void checkBounds(long size, long offset, long count) {
        if ((offset | count) < 0 || offset > size || size - offset < count) {
            throw new ArrayIndexOutOfBoundsException(
                    String.format("size=%s offset=%s byteCount=%s", size, offset, count));
        }
    }
}
