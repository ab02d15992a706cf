package com.sankuai.xm.imui.sessionlist;

import com.sankuai.xm.imui.base.BasePresenter;
import com.sankuai.xm.imui.base.BaseView;
import com.sankuai.xm.imui.session.entity.SessionViewEntry;

import java.util.List;

/**
 * Ties the session list view to its presenter.
 */
public interface SessionListContract {

    interface View2 extends BaseView<Presenter> {

        void onSessionListChanged(List<SessionViewEntry> list);
    }

    interface Presenter extends BasePresenter {

        void start();

        /**
         * Returns the presenter's live sorted list, which it changes on the UI thread.
         */
        List<SessionViewEntry> getSessions();
    }
}
