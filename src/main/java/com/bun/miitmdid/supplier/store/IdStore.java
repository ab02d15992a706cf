package com.bun.miitmdid.supplier.store;

/**
 * Where DeviceIdManager keeps the identifiers it has read.
 */
public interface IdStore {
}
