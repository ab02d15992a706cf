package com.meituan.snare;

/**
 * The callback used when the app gives none.
 */
public class DefaultSnareCallback implements SnareCallback {
}
