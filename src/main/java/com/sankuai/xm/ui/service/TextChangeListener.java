/*
 * A callback receiving the new text; SuggestManager stores one instance of it.
 */
package com.sankuai.xm.ui.service;

public interface TextChangeListener {
    void onTextChange(String newText);
}
