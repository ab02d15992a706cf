/*
 * Drives the customer chat list screen: it asks ParrotApi (a ParrotClient made per presenter) for
 * list pages, the list config and the group types, and passes each answer to IUserChatView. Every
 * list response, success or error, also resets the PollingService interval for this presenter,
 * using the first item's rangeTime when the page has items and PollingService.userChatPollingTime
 * otherwise. List results arrive through one of two callbacks: the presenter itself, which reports
 * to the view with flag true, or the callBack field, which reports with flag false. A pageSize of
 * 0 selects the presenter itself. The chatGroupType field is shared state that selects the group
 * for every requestPageList call, so setChatGroupType must run before the query it should affect.
 */
package com.dianping.parrot.kit.mvp;

import com.dianping.models.ChatGroupTypeDTO;
import com.dianping.models.ImUserChatConfig;
import com.dianping.models.ShopChatGroupItemDo;
import com.dianping.parrot.parrotlib.ParrotClient;
import com.dianping.parrot.parrotlib.callback.BusinessCardCallback;
import com.dianping.parrot.parrotlib.interfaces.ParrotApi;
import com.meituan.android.paladin.PaladinResources;

import java.lang.ref.WeakReference;

public class UserChatPresenter implements IUserChatListPresenter, BusinessCardCallback<ShopChatGroupItemDo[]> {

    /**
     * Starts at 1 and is read through getChatGroupType by each requestPageList call; a change only
     * affects requests made after it.
     */
    int chatGroupType = 1;

    private IUserChatView userChatView;

    /**
     * Same polling reset as the presenter's own onReceive, but it tells the view false instead of
     * true, so the view can tell a sized-page request from a pageSize 0 or polling request.
     */
    private BusinessCardCallback<ShopChatGroupItemDo[]> callBack = new BusinessCardCallback<ShopChatGroupItemDo[]>() {
        @Override
        public void onReceive(ShopChatGroupItemDo[] scgids) {
            if (scgids.length > 0) {
                // A new WeakReference is passed on each call, so PollingService's reference alone
                // does not keep the presenter from being garbage collected.
                PollingService.setUserChatListPollingTime(userChatView.getContext(), new WeakReference<>(UserChatPresenter.this), scgids[0].rangeTime);
            } else {
                PollingService.setUserChatListPollingTime(userChatView.getContext(), new WeakReference<>(UserChatPresenter.this), PollingService.userChatPollingTime);
            }
            userChatView.onGetUserChatListSuccess(scgids, false);
        }

        @Override
        public void onReceiveError(String msg) {
            // On error the default interval is set, so polling goes on after a failed request.
            PollingService.setUserChatListPollingTime(userChatView.getContext(), new WeakReference<>(UserChatPresenter.this), PollingService.userChatPollingTime);
            userChatView.onGetUserChatListFail(msg, false);
        }
    };
    ParrotApi data;

    static {
        PaladinResources.record("c9da5e83fb2726d9c404953422e54858");
    }

    public UserChatPresenter(IUserChatView view) {
        this.userChatView = view;
        data = new ParrotClient();
    }

    public int getChatGroupType() {
        return chatGroupType;
    }

    @Override
    public void setChatGroupType(int type) {
        this.chatGroupType = type;
    }

    @Override
    public void updateChatStatus(String sourceId, String peerId, int type) {
        data.markRead(sourceId, peerId, type);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void pullUserChatList(int pageIndex, int pageSize) {
        // Picks the callback by page size: pullUserChatList(1, 0) answers through this presenter
        // and the view gets true, while pullUserChatList(1, 20) answers through callBack and the
        // view gets false.
        if (pageSize == 0) {
            data.requestPage(pageIndex, pageSize, this);
        } else {
            data.requestPage(pageIndex, pageSize, callBack);
        }
    }

    @Override
    public void pollingUserChatList(int pageIndex, int pageSize) {
        // Polling always answers through this presenter, whatever the page size, so the view
        // always gets true here.
        data.requestPageList(getChatGroupType(), pageIndex, pageSize, this);
    }

    /**
     * 获取客户列表配置
     */
    @Override
    public void userChatListConfig() {
        data.requestAll(new BusinessCardCallback<ImUserChatConfig>() {
            @Override
            public void onReceive(ImUserChatConfig imUserChatListConfig) {
                // A null config is handled like an error: the right title is hidden and no config
                // is passed.
                if (null != imUserChatListConfig) {
                    userChatView.setRightTitle(true, imUserChatListConfig);
                } else {
                    userChatView.setRightTitle(false, null);
                }

            }

            @Override
            public void onReceiveError(String msg) {
                userChatView.setRightTitle(false, null);
            }
        });
    }

    /**
     * 获取客户类型
     */
    @Override
    public void shopChatGroupType() {
        data.requestCount(new BusinessCardCallback<ChatGroupTypeDTO[]>() {
            @Override
            public void onReceive(ChatGroupTypeDTO[] chatGroupTypes) {
                userChatView.showTab(chatGroupTypes);
            }

            @Override
            public void onReceiveError(String msg) {
                // On error the view gets null instead of an array, so showTab must accept null.
                userChatView.showTab(null);
            }
        });
    }

    /**
     * 分页获取客户列表
     *
     * @param pageIndex
     * @param pageSize
     */
    @Override
    public void queryShopChatGroupList(int pageIndex, int pageSize) {
        // Same callback choice as pullUserChatList, but the request is limited to the current
        // chatGroupType.
        if (pageSize == 0) {
            data.requestPageList(getChatGroupType(), pageIndex, pageSize, this);
        } else {
            data.requestPageList(getChatGroupType(), pageIndex, pageSize, callBack);
        }
    }

    @Override
    public void queryShopChatGroupListInit(int pageIndex, int pageSize) {
        // Does nothing unless pageSize is 0. Success uses the one-argument
        // onGetUserChatListSuccess, which has no true or false flag.
        if (pageSize == 0) {
            data.requestPageList(getChatGroupType(), pageIndex, 0, new BusinessCardCallback<ShopChatGroupItemDo[]>() {
                @Override
                public void onReceive(ShopChatGroupItemDo[] scgids) {
                    if (scgids.length > 0) {
                        PollingService.setUserChatListPollingTime(userChatView.getContext(), new WeakReference<>(UserChatPresenter.this), scgids[0].rangeTime);
                    } else {
                        PollingService.setUserChatListPollingTime(userChatView.getContext(), new WeakReference<>(UserChatPresenter.this), PollingService.userChatPollingTime);
                    }
                    userChatView.onGetUserChatListSuccess(scgids);
                }

                @Override
                public void onReceiveError(String msg) {

                }
            });
        }
    }

    /**
     * Callback for pageSize 0 list requests and for polling; it applies the same interval rule as
     * callBack and then reports with flag true.
     */
    @Override
    public void onReceive(ShopChatGroupItemDo[] scgids) {
        if (scgids.length > 0) {
            PollingService.setUserChatListPollingTime(userChatView.getContext(), new WeakReference<>(UserChatPresenter.this), scgids[0].rangeTime);
        } else {
            PollingService.setUserChatListPollingTime(userChatView.getContext(), new WeakReference<>(UserChatPresenter.this), PollingService.userChatPollingTime);
        }
        userChatView.onGetUserChatListSuccess(scgids, true);
    }

    @Override
    public void onReceiveError(String msg) {
        PollingService.setUserChatListPollingTime(userChatView.getContext(), new WeakReference<>(UserChatPresenter.this), PollingService.userChatPollingTime);
        userChatView.onGetUserChatListFail(msg, true);
    }

    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public String getUserName() {
        return null;
    }

    @Override
    public String getUserLogo() {
        return null;
    }

    @Override
    public String getShopId() {
        return null;
    }

    @Override
    public String getShopName() {
        return null;
    }

    @Override
    public String getShopLogo() {
        return null;
    }
}
