package com.bun.miitmdid.supplier.store;

/**
 * Told by DeviceIdManager when an identifier changes.
 */
public interface IdListener {
}
