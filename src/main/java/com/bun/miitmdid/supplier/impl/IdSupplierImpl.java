/*
 * Implements InnerIdSupplier with every method declared native, so none of its behaviour is
 * visible in Java. Callers can ask it for AAID, OAID, UDID and VAID strings, ask whether the
 * device is supported, register a SupplierListener through a(), and shut it down. The static
 * access methods all take an instance as their first argument.
 */
package com.bun.miitmdid.supplier.impl;

import android.content.Context;

import com.bun.miitmdid.supplier.InnerIdSupplier;
import com.bun.miitmdid.utils.SupplierListener;

// All methods are implemented in native code.
public class IdSupplierImpl implements InnerIdSupplier {
    static native Context access$4400(IdSupplierImpl supplier);

    static native String access$4600(IdSupplierImpl supplier, String key);

    static native boolean access$4800(IdSupplierImpl supplier, boolean flag);

    static native String access$4900(IdSupplierImpl supplier);

    static native boolean access$5000(IdSupplierImpl supplier);

    /**
     * Only takes the listener here; when and how it is called back is decided on the native side.
     */
    public native void a(SupplierListener listener);

    public native boolean b();

    @Override // com.bun.miitmdid.supplier.InnerIdSupplier
    public native String getAAID();

    @Override // com.bun.miitmdid.supplier.InnerIdSupplier
    public native String getOAID();

    @Override // com.bun.miitmdid.supplier.InnerIdSupplier
    public native String getUDID();

    @Override // com.bun.miitmdid.supplier.InnerIdSupplier
    public native String getVAID();

    @Override // com.bun.miitmdid.supplier.InnerIdSupplier
    public native boolean isSupported();

    @Override // com.bun.miitmdid.supplier.InnerIdSupplier
    public native void shutDown();
}
