package com.dianping.communication.callback;

/**
 * A screen that shows the chat list fragment with the fragment's own title bar (the fragment puts
 * its status and settings views there); other hosts give their bars through NavBarCallback.
 */
public interface TitleBarHost {
}
