package com.sankuai.xm.imui.sessionlist;

import com.meituan.android.paladin.Paladin;
import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.im.MainThreadResultCallback;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.imui.IMUIClient;
import com.sankuai.xm.imui.base.ValueHolder;
import com.sankuai.xm.imui.common.util.ImLog;
import com.sankuai.xm.imui.listener.ListenerRegistry;
import com.sankuai.xm.imui.listener.SessionListListener;
import com.sankuai.xm.imui.session.entity.SessionViewEntry;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Keeps the sorted session entries and applies delete and change events to them. A null value
 * means no view is attached, and every path checks this before acting.
 */
public class SessionListPresenter extends ValueHolder<SessionListContract.View2> implements SessionListListener, SessionListContract.Presenter {
    /**
     * Gives each instance its own registration key, used again in release to unregister.
     */
    protected final String listenerId = UUID.randomUUID().toString();
    private List<SessionViewEntry> sessions = new ArrayList<>();

    static {
        Paladin.record("9231d058a811e39250f0b5e3d57299c6");
    }

    public SessionListPresenter(SessionListContract.View2 view) {
        super(view);
        // Registered on construction and kept until release is called.
        ListenerRegistry.getInstance().putEntryListener(listenerId, this);
    }

    @Override
    public void release() {
        ListenerRegistry.getInstance().removeEntryListener(listenerId);
        super.release();
    }

    @Override
    public void start() {
        IMUIClient.getInstance().loadSessions(new MainThreadResultCallback<List<SessionViewEntry>>() {
            @Override
            public void deliverResult(List<SessionViewEntry> sessions) {
                // An empty result leaves the current list as it is instead of clearing it.
                if (CollectionUtils2.isEmpty(sessions)||value == null) {
                    return;
                }
                SessionListPresenter.this.sessions = sortSessions(sessions);
                notifySessionListChanged();
            }
        });
    }

    @Override
    public List<SessionViewEntry> getSessions() {
        return sessions;
    }

    @Override
    public void onSessionsDeleted(final List<Session> sessions) {
        if (value == null) {
            return;
        }
        // Events can come from any thread, so the list is changed only on the UI thread. The view
        // is checked again because it may be released before the runnable runs.
        ThreadPoolScheduler.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (value == null) {
                    return;
                }
                for (Session session : sessions) {
                    boolean found = false;
                    SessionId sessionId = session.getSessionId();
                    // pos ends at the first matching entry, and only that one is removed. Ids not
                    // in the list are ignored.
                    int pos = 0;
                    for (SessionViewEntry se : SessionListPresenter.this.sessions) {
                        if (isSameSession(se.getSessionId(), sessionId)) {
                            found = true;
                            break;
                        }
                        pos++;
                    }
                    if (found) {
                        ImLog.logInfo("SessionListPresenter::onSessionDeleted:: chat = %d, key = %s", sessionId.getChatId(), sessionId.getKey());
                        SessionListPresenter.this.sessions.remove(pos);
                    }
                }
                // Re-sorts and notifies even when nothing was removed.
                SessionListPresenter.this.sessions = sortSessions(SessionListPresenter.this.sessions);
                notifySessionListChanged();
            }
        });
    }

    @Override
    public void onSessionsChanged(final List<Session> sessions) {
        if (value == null) {
            return;
        }
        ThreadPoolScheduler.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (value == null) {
                    return;
                }
                for (Session session : sessions) {
                    SessionId sessionId = session.getSessionId();
                    ImLog.logDebug("SessionListPresenter::onSessionListChange:: chat = %d, key = %s", sessionId.getChatId(), sessionId.getKey());
                    boolean found = false;
                    for (SessionViewEntry se : SessionListPresenter.this.sessions) {
                        if (isSameSession(se.getSessionId(), sessionId)) {
                            // Known sessions are updated in place. Unknown ones are appended and
                            // then sorted into place.
                            se.update(session);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        final SessionViewEntry viewEntry = new SessionViewEntry(session);
                        SessionListPresenter.this.sessions.add(viewEntry);
                    }
                }
                SessionListPresenter.this.sessions = sortSessions(SessionListPresenter.this.sessions);
                notifySessionListChanged();
            }
        });
    }

    private void notifySessionListChanged() {
        SessionListContract.View2 view2 = value;
        if (view2 != null) {
            view2.onSessionListChanged(sessions);
        }
    }

    /**
     * Sorts in place and returns the same list, and null becomes a new empty list. Example: a
     * pinned entry with sortTime 5 precedes an unpinned one with 9, and among unpinned entries 9
     * precedes 5. Ties keep their order because Collections.sort is stable.
     */
    protected List<SessionViewEntry> sortSessions(List<SessionViewEntry> sessions) {
        if (sessions == null) {
            sessions = new ArrayList<>();
        }
        // Pinned sessions first, then by descending sort time.
        Collections.sort(sessions, new Comparator<SessionViewEntry>() {
            @Override
            public int compare(SessionViewEntry c1, SessionViewEntry c2) {
                if (c1.isPinned() && !c2.isPinned()) {
                    return -1;
                } else if (!c1.isPinned() && c2.isPinned()) {
                    return 1;
                } else {
                    if (c1.getSortTime() > c2.getSortTime()) {
                        return -1;
                    } else if (c1.getSortTime() == c2.getSortTime()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            }
        });
        return sessions;
    }

    /**
     * Two null ids match each other, but a null id never matches a non-null one.
     */
    private boolean isSameSession(SessionId sessionId1, SessionId sessionId2) {
        if (sessionId1 == null || sessionId2 == null) {
            return sessionId1 == sessionId2;
        }
        return sessionId1.equals(sessionId2);
    }

}
