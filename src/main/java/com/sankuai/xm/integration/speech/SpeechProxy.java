package com.sankuai.xm.integration.speech;

/**
 * Speech recognition the host app may supply (named by the "xm_sdk_integration_speech"
 * meta-data); ProxyManager hands out its implementation.
 */
public interface SpeechProxy {
    /** Reads the text out. */
    void speak(String text);
}
