package com.sankuai.xm.ui.session.provider;

/**
 * A public account's link: its title and the text under it, as a link's bubble shows them.
 */
public class SingleLinkMessageProvider extends LinkMessageProvider {
}
