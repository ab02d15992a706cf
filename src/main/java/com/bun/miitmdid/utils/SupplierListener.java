package com.bun.miitmdid.utils;

/**
 * Told by a supplier when its identifiers are ready.
 */
public interface SupplierListener {
}
