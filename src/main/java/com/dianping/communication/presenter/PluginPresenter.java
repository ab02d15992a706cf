/*
 * Adds or removes a shop on the user's blacklist for the plugin screen. setShopId and setUserId
 * store the IDs that both calls pass to ImShopDataService, so they must be set first. Each reply
 * updates IBusinessPluginView in one of three ways. A string reply shows a fixed failure toast,
 * and a true operateResult updates the view's blacklist name. A false one shows the server's
 * message when that message is non-empty.
 */
package com.dianping.communication.presenter;

import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.communication.callback.DataCallback;
import com.dianping.communication.data.ImShopDataApi;
import com.dianping.communication.data.ImShopDataService;
import com.dianping.communication.view.IBusinessPluginView;
import com.dianping.parrot.kit.mvp.IPresenter;
import com.meituan.android.paladin.PaladinResources;

public class PluginPresenter implements IPresenter {

    /**
     * Null until the matching setter runs; both blacklist calls send whatever is stored at that
     * moment.
     */
    private String shopId;
    private String userId;

    ImShopDataApi dataModel = new ImShopDataService();

    IBusinessPluginView view;

    static {
        PaladinResources.track("50c95c243144c9f199303bfcd8920431");
    }

    public PluginPresenter(IBusinessPluginView view) {
        this.view = view;
    }

    public void setShopId(String id) {
        this.shopId = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void addBlackList() {
        dataModel.addShopToBlacklist(getShopId(), getUserId(), new DataCallback() {
            @Override
            public void onStringResult(String value) {
                // A string reply always means failure here, shown with fixed text whatever the
                // value.
                if (view != null) {
                    view.showBlackToast("添加黑名单失败");
                }

            }

            @Override
            public void onObjectResult(DPObject object) {
                boolean operateResult = object.getBoolean("operateResult");
                String message = object.getString("message");
                // On failure with an empty or null message, nothing is shown at all.
                if (operateResult) {
                    if (view != null) {
                        view.addBlackListName();
                    }
                } else {
                    if (!TextUtils.isEmpty(message) && view != null) {
                        view.showBlackToast(message);
                    }
                }

            }

            @Override
            public void onObjectArrayResult(DPObject[] objects) {

            }
        });
    }

    /**
     * Mirrors addBlackList, using the remove request, its own failure toast, and
     * removeBlackListName on success.
     */
    public void removeBlackList() {
        dataModel.removeShopFromBlacklist(getShopId(), getUserId(), new DataCallback() {
            @Override
            public void onStringResult(String value) {
                if (view != null) {
                    view.showBlackToast("移除黑名单失败");
                }
            }

            @Override
            public void onObjectResult(DPObject object) {
                boolean operateResult = object.getBoolean("operateResult");
                String message = object.getString("message");
                if (operateResult) {
                    if (view != null) {
                        view.removeBlackListName();
                    }
                } else {
                    if (!TextUtils.isEmpty(message) && view != null) {
                        view.showBlackToast(message);
                    }
                }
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
     * Returns what setUserId last stored, or null.
     */
    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getShopId() {
        return shopId;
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
