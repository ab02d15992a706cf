package com.dianping.communication.view;

import com.dianping.parrot.kit.album.entity.RobotMessageModel;

import java.util.List;

/**
 * isHistory lets one callback serve both the initial message load and later pages of history.
 */
public interface IBusinessRobotMessageView {
    /**
     * 刷新已拉取到的机器人历史消息
     *
     * @param messageTimeEntityList
     * @param shopName
     * @param shopLogo
     * @param isHistory             true：本次请求是拉历史消息
     *                              false：本次请求是拉初始消息
     */
    void freshRobotMessage(List<RobotMessageModel> messageTimeEntityList, String shopName, String shopLogo, boolean isHistory);
}
