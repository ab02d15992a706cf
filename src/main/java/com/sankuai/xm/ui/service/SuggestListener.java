/*
 * A callback receiving a list of suggested strings, pushed through SuggestManager.notifySuggest.
 */
package com.sankuai.xm.ui.service;

import java.util.ArrayList;

public interface SuggestListener {
    void onSuggestText(ArrayList<String> list);
}
