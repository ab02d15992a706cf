package com.dianping.parrot.kit.mvp;

import android.content.Context;

import com.dianping.models.ChatGroupTypeDTO;
import com.dianping.models.ImUserChatConfig;
import com.dianping.models.ShopChatGroupItemDo;

/**
 * A screen that shows the shop's customer chats: what UserChatPresenter hands it.
 */
public interface IUserChatView {

    Context getContext();

    IUserChatListPresenter getPresenter();

    /** The list from its start (a first page or a poll). */
    void onGetUserChatListSuccess(ShopChatGroupItemDo[] items);

    void onGetUserChatListSuccess(ShopChatGroupItemDo[] items, boolean flag);

    void onGetUserChatListFail(String message, boolean flag);

    void setRightTitle(boolean visible, ImUserChatConfig config);

    void showTab(ChatGroupTypeDTO[] chatGroupTypes);
}
