/*
 * Drives the business list screen. Each load or change method sends one request through
 * ImShopDataService and turns the reply into a call on IBusinessListView. Each callback reacts to
 * only one of the three DataCallback methods it overrides and leaves the other two empty, so a
 * reply arriving in another form updates nothing. The presenter keeps no state besides the view
 * and data service, and every IPresenter identity getter returns null.
 */
package com.dianping.communication.presenter;

import com.dianping.archive.DPObject;
import com.dianping.communication.callback.DataCallback;
import com.dianping.communication.data.ImShopDataApi;
import com.dianping.communication.data.ImShopDataService;
import com.dianping.communication.view.IBusinessListView;
import com.dianping.parrot.kit.mvp.IPresenter;
import com.meituan.android.paladin.PaladinResources;

public class BusinessListPresenter implements IPresenter {

    /**
     * Created once per presenter; all five requests go through it.
     */
    ImShopDataApi dataModel = new ImShopDataService();

    IBusinessListView view;

    static {
        PaladinResources.track("3223a593691e901f841907aed229afbd");
    }

    public BusinessListPresenter(IBusinessListView view) {
        this.view = view;
    }

    /**
     * Shows the online status when the server says to, and hides it otherwise.
     */
    public void loadOnlineStatus() {
        dataModel.fetchOnlineStatus(new DataCallback() {

            @Override
            public void onStringResult(String value) {

            }

            @Override
            public void onObjectResult(DPObject object) {
                // When showOnlineStatus is false, the onlineStatus field is never read.
                boolean showOnlineStatus = object.getBoolean("showOnlineStatus");
                if (showOnlineStatus) {
                    view.showStatus(object.getInt("onlineStatus"));
                } else {
                    view.hideStatus();
                }
            }

            @Override
            public void onObjectArrayResult(DPObject[] objects) {

            }
        });
    }

    /**
     * Reports success only: a false result or a string reply leaves the view unchanged.
     */
    public void changeStatus(int onlineStatus) {
        dataModel.changeOnlineStatus(onlineStatus, new DataCallback() {
            @Override
            public void onStringResult(String value) {

            }

            @Override
            public void onObjectResult(DPObject object) {
                boolean result = object.getBoolean("result");
                if (result) {
                    view.showChangeStatusSuccess();
                }
            }

            @Override
            public void onObjectArrayResult(DPObject[] objects) {

            }
        });
    }

    /**
     * The only method here that reports failure: a string reply is passed to networkError as-is.
     */
    public void loadSummary() {
        dataModel.fetchReplyRateSummary(new DataCallback() {
            @Override
            public void onStringResult(String value) {
                view.networkError(value);
            }

            @Override
            public void onObjectResult(DPObject object) {

            }

            @Override
            public void onObjectArrayResult(DPObject[] objects) {
                // A null or empty array shows nothing, so the view keeps whatever summary it had.
                if (objects != null && objects.length > 0)
                    view.showSummary(objects);
            }
        });
    }

    /**
     * The popup image and link are read in every case, but the dialog opens only when popupStatus
     * is true.
     */
    public void loadPopup() {
        dataModel.fetchAutoReplySettings(new DataCallback() {
            @Override
            public void onStringResult(String value) {

            }

            @Override
            public void onObjectResult(DPObject object) {
                boolean popupStatus = object.getBoolean("popupStatus");
                String popupPicUrl = object.getString("popupPicUrl");
                String schemaUrl = object.getString("schemaUrl");

                if (popupStatus) {
                    view.showDialog(popupPicUrl, schemaUrl);
                }
            }

            @Override
            public void onObjectArrayResult(DPObject[] objects) {

            }
        });
    }

    public void loadSurvey() {
        dataModel.fetchSurvey(new DataCallback() {
            @Override
            public void onStringResult(String value) {

            }

            // Unlike the other loaders, this one forwards the reply with no condition and passes
            // entryShow along to the view.
            @Override
            public void onObjectResult(DPObject object) {
                boolean entryShow = object.getBoolean("entryShow");
                String surveyUrl = object.getString("surveyUrl");
                view.showSurvey(entryShow, surveyUrl, object.getLong("surveyId"));
            }

            @Override
            public void onObjectArrayResult(DPObject[] objects) {

            }
        });

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Identity is not tracked here; this getter and the ones below all return null.
     */
    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public String getShopId() {
        return null;
    }

    @Override
    public String getShopLogo() {
        return null;
    }

    @Override
    public String getShopName() {
        return null;
    }

    @Override
    public String getUserLogo() {
        return null;
    }

    @Override
    public String getUserName() {
        return null;
    }
}
