package com.sankuai.xm.integration.mediaeditor;

/**
 * Image editing the host app may supply (named by the "xm_sdk_integration_media_editor"
 * meta-data); ProxyManager hands out its implementation.
 */
public interface MediaEditorProxy {
    /** The intent of the editor's page that edits one picture or plays one video. */
    android.content.Intent createEditIntent(android.app.Activity activity);

    /** The intent of the editor's page that shows the picked pictures one by one. */
    android.content.Intent createPreviewIntent(android.app.Activity activity);
}
