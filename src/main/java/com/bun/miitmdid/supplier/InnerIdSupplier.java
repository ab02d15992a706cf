package com.bun.miitmdid.supplier;

/**
 * A device's identifier supplier (OAID and the others), as each device vendor's supplier offers
 * them.
 */
public interface InnerIdSupplier {
    String getAAID();

    String getOAID();

    String getUDID();

    String getVAID();

    boolean isSupported();

    void shutDown();
}
