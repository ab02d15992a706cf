/*
 * Wraps a nested enum naming the voice, smileys and plugins send panels.
 */
package com.sankuai.xm.ui.entity;

public class ChatSendPanelContext {

    public static enum PanelType {
        VOICE, SMILEYS, PLUGINS,
    }
}
