package com.sankuai.xm.integration.mediaeditor;

/**
 * Image editing the host app may supply (named by the "xm_sdk_integration_media_editor"
 * meta-data); ProxyManager hands out its implementation.
 */
public interface MediaEditorProxy {
}
