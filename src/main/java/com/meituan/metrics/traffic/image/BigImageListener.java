package com.meituan.metrics.traffic.image;

import com.meituan.metrics.traffic.AnimationConverter;

/**
 * Watches recorded traffic for images of at least the threshold size.
 */
public class BigImageListener implements AnimationConverter {

    private final long threshold;

    public BigImageListener(long threshold) {
        this.threshold = threshold;
    }
}
