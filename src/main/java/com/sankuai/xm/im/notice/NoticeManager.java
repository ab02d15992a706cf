/*
 * Keeps a set of notice listeners and fans out batches of NoticeBean to them through Notifier.
 * Adding listeners and taking a snapshot share the instance lock. Delivery iterates that snapshot,
 * so a listener registered after notifyNotices is called does not get that batch.
 */
package com.sankuai.xm.im.notice;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.notice.bean.NoticeBean;
import com.sankuai.xm.im.notifier.Notifier;
import com.sankuai.xm.im.notifier.NotifyTask;
import com.sankuai.xm.im.utils.MessageUtils2;

import java.util.HashSet;
import java.util.List;

public class NoticeManager {
    /**
     * A HashSet, so registering the same listener twice keeps one entry and it receives each batch
     * once.
     */
    private HashSet<IMClient.NoticeListener> listeners = new HashSet<IMClient.NoticeListener>();

    static {
        PaladinResources.register("8e69d4b898d8a26a8c96529e5b587eae");
    }

    public synchronized void addListener(IMClient.NoticeListener listener) {
        listeners.add(listener);
    }

    /**
     * Returns a copy, so callers iterate without holding the lock and without seeing later
     * additions.
     */
    public synchronized HashSet<IMClient.NoticeListener> getListeners() {
        HashSet<IMClient.NoticeListener> newHashSet = new HashSet<IMClient.NoticeListener>();
        newHashSet.addAll(listeners);
        return newHashSet;
    }

    public void notifyNotices(final List<NoticeBean> notices) {
        // A null or empty list, or having no listeners at the time of the call, posts nothing.
        if (CollectionUtils2.isEmpty(notices)) {
            return;
        }

        final HashSet<IMClient.NoticeListener> currentListeners = getListeners();
        if (CollectionUtils2.isEmpty(currentListeners)) {
            return;
        }

        // The task targets NoticeListener.class and is marked pending before posting; every
        // listener in the snapshot receives the same list instance.
        Notifier.post(new NotifyTask(IMClient.NoticeListener.class) {
            @Override
            public void execute() throws Exception {
                for (IMClient.NoticeListener listener : currentListeners) {
                    listener.onNoticesReceived(notices);
                }
            }
        }.markPending());
    }

    /**
     * Wraps a single non-null bean in a list; null is ignored.
     */
    public void publishNotice(NoticeBean noticeBeans) {
        if (noticeBeans != null) {
            notifyNotices(MessageUtils2.wrapInList(noticeBeans));
        }
    }
}
