package com.sankuai.xm.ui.session.provider;

/**
 * A public account's notice: its text, as an event's bubble shows it.
 */
public class PubNoticeMessageProvider extends DefaultEventProvider {
}
