/*
 * Declares nothing beyond get(). It types the values passed to QcsMap's overlay methods.
 */
package com.meituan.qcs.android.map.interfaces;

public interface Overlay extends ObjectGetter {
}
