package com.meituan.android.mrn.network;

/**
 * A listener to the MRN requests of a path or of a channel (a channel's comes from ServiceLoader);
 * MRNRequestListenerManager keeps them.
 */
public interface MRNRequestListener {
}
