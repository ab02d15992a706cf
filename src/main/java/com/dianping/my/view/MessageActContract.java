package com.dianping.my.view;

import com.dianping.model.SalesContactsList;

/**
 * The sales-contacts page's contract: the presenter loads a shop's sales contacts for a deal and
 * ends its requests; the view is handed the list or the failure's text.
 */
public interface MessageActContract {

    interface Presenter {
        void loadData(String request, String shopId);

        void execute();
    }

    interface View {
        void loadDataSuccess(SalesContactsList data);

        void loadDataFailed(String errMsg);
    }
}
