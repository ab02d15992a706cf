/*
 * Factory that produces a fresh MessageFragment each time create is called.
 */
package com.sankuai.xm.ui.messagefragment;

public interface MessageInteractFragmentFactory {
    MessageFragment create();
}
