package com.dianping.parrot.kit.mvp;

/**
 * The customer chat list's presenter: pages of the shop's chats of one chat group type, the
 * list's config and its group tabs.
 */
public interface IUserChatListPresenter extends IPresenter {

    void setChatGroupType(int type);

    void updateChatStatus(String sourceId, String peerId, int type);

    void pullUserChatList(int limit, int offset);

    void pollingUserChatList(int limit, int offset);

    void userChatListConfig();

    void shopChatGroupType();

    void queryShopChatGroupList(int limit, int offset);

    void queryShopChatGroupListInit(int limit, int offset);
}
