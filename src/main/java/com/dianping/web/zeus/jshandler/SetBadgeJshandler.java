/*
 * Posts a BadgeInfo built from the page's "name" and "count" on the default EventBus, so that
 * subscribers can update a badge. The handler registers itself before posting. If no subscriber
 * takes the event, onEvent receives the resulting NoSubscriberEvent and reposts the badge as
 * sticky.
 */
package com.dianping.web.zeus.jshandler;

import android.text.TextUtils;

import com.dianping.zeus.js.jshandler.BaseJsHandler;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.NoSubscriberEvent;

public class SetBadgeJshandler extends BaseJsHandler {
    /**
     * Immutable event payload. count is 0 when the page omits it.
     */
    public static class BadgeInfo {
        public final String name;
        public final int count;

        public BadgeInfo(String name, int count) {
            this.name = name;
            this.count = count;
        }
    }

    @Override
    public void exec() {
        // With no arguments, the name is empty, so nothing is posted and no callback is made.
        String name = jsBean().argsJson == null ? "" : jsBean().argsJson.optString("name");
        int count = jsBean().argsJson == null ? 0 : jsBean().argsJson.optInt("count");
        if (!TextUtils.isEmpty(name)) {
            // Registration must come before the post so that a NoSubscriberEvent for this badge
            // can reach onEvent.
            EventBus.getDefault().register(this);
            EventBus.getDefault().post(new BadgeInfo(name, count));
            jsCallback();
        }
    }

    public void onEvent(NoSubscriberEvent event) {
        if (event.originalEvent instanceof BadgeInfo) {
            // kept sticky for a later subscriber; unregistered first so the repost's own
            // NoSubscriberEvent does not come back here
            EventBus.getDefault().unregister(this);
            EventBus.getDefault().postSticky(event.originalEvent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters on teardown for the case where no NoSubscriberEvent arrived and the handler
        // is still registered.
        EventBus.getDefault().unregister(this);
    }
}
