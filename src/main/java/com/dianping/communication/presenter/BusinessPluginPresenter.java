/*
 * Adds the chat user to the shop's blacklist, or removes them from it. The ids are read when each
 * request is sent, so call setShopId and setUserId before either operation. On success the view
 * updates the name, and on failure it shows a toast.
 */
package com.dianping.communication.presenter;

import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.communication.callback.CommonCallBack;
import com.dianping.communication.data.BusinessData;
import com.dianping.communication.data.IBusinessData;
import com.dianping.communication.view.IBusinessPluginView;
import com.dianping.parrot.kit.mvp.IPresenter;
import com.meituan.android.paladin.b;

public class BusinessPluginPresenter implements IPresenter {

    private String shopId;
    private String userId;

    IBusinessData data;
    IBusinessPluginView view;

    static {
        b.a("50c95c243144c9f199303bfcd8920431");
    }

    public BusinessPluginPresenter(IBusinessPluginView view1) {
        data = new BusinessData();
        view = view1;
    }


    /**
     * Nothing is checked here; a null id stays null and is sent with the next request.
     */
    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void shopaddblacklist() {
        data.shopaddblacklist(getShopId(), getUserId(), new CommonCallBack() {
            @Override
            public void result(DPObject result) {
                // If operateResult is true, the view updates the name. If it is false, the server
                // message is shown only when it is non-empty, so a failure with an empty message
                // shows nothing.
                boolean operateResult = result.getBoolean("operateResult");
                String message = result.getString("message");
                if (operateResult) {
                    if (view != null) {
                        view.addBlackListName();
                    }
                } else {
                    if (!TextUtils.isEmpty(message)) {
                        if (view != null) {
                            view.showBlackToast(message);
                        }
                    }
                }
            }

            @Override
            public void result(DPObject[] result) {

            }

            @Override
            public void error(String s) {
                if (view != null) {
                    // A fixed failure text is shown in place of the error string s, so the
                    // callback's error detail never reaches the user.
                    view.showBlackToast("添加黑名单失败");
                }
            }
        });
    }

    public void shopremoveblacklist() {
        data.shopremoveblacklist(getShopId(), getUserId(), new CommonCallBack() {
            @Override
            public void result(DPObject result) {
                // Follows the same result rules as adding to the blacklist, but on success the
                // view removes the name.
                boolean operateResult = result.getBoolean("operateResult");
                String message = result.getString("message");
                if (operateResult) {
                    if (view != null) {
                        view.removeBlackListName();
                    }
                } else {
                    if (!TextUtils.isEmpty(message)) {
                        if (view != null) {
                            view.showBlackToast(message);
                        }
                    }
                }
            }

            @Override
            public void result(DPObject[] result) {

            }

            @Override
            public void error(String s) {
                if (view != null) {
                    // Fixed failure text for removal; as with adding, the error string is not
                    // shown.
                    view.showBlackToast("移除黑名单失败");
                }
            }
        });
    }



    /**
     * Only the two ids set above come back from these getters; the name and logo getters return
     * null.
     */
    @Override
    public String getUserName() {
        return null;
    }

    @Override
    public String getUserLogo() {
        return null;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getShopName() {
        return null;
    }

    @Override
    public String getShopLogo() {
        return null;
    }

    @Override
    public String getShopId() {
        return shopId;
    }

    @Override
    public void onDestroy() {

    }
}
