package com.sankuai.xm.integration.crypto;

/**
 * Encryption the host app may supply (named by the "xm_sdk_integration_crypto" meta-data);
 * ProxyManager hands out its implementation.
 */
public interface CryptoProxy2 {
}
