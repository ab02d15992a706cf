package com.sankuai.xm.imui.session;

/**
 * What the app hands the chat screen to shape it (its title bar, send panel and message views).
 */
public interface SessionProvider {
}
