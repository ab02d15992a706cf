/*
 * Handles each batch of received IM messages: records at-mention notices with the group
 * controller, groups the mentioning messages by channel, and reports recalled messages. Messages
 * are scanned once in order, filling a channel map that is dispatched only after the loop, so each
 * channel gets a single batched call. The batch of every channel other than -1 is also sent to
 * channel -1.
 */
package com.sankuai.xm.imui.listener;

import android.text.TextUtils;

import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.RecalledMessage;
import com.sankuai.xm.imui.common.util.MessageUtils;
import com.sankuai.xm.imui.controller.group.GroupController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 聊天消息变更监听回调类
 */
public class GroupMessageListener implements IMClient.ReceiveMessageListener {

    static {
        com.meituan.android.paladin.b.a("c5dec9a4421da3a4ffb480a3b413d55e");
    }

    @Override
    public void onReceived(List<IMMessage> list, boolean isOnline) {
        // Null or empty batches are ignored.
        if (CollectionUtils2.isEmpty(list)) {
            return;
        }

        Map<Short, List<IMMessage>> channelMap = new HashMap<>();
        for (IMMessage message : list) {
            if (message == null) {
                continue;
            }

            // Only messages for which handleAtMe found an at type are collected for dispatch;
            // recall handling below runs for every non-null message either way.
            if (handleAtMe(message)) {
                List<IMMessage> channelList = channelMap.get(message.getChannel());
                if (channelList == null) {
                    channelList = new ArrayList<>();
                    channelMap.put(message.getChannel(), channelList);
                }
                channelList.add(message);
            }

            /** 消息撤回 */
            handleRecalled(message);
        }

        dispatchByChannel(channelMap);
    }

    /**
     * Returns false when the message has no at type; otherwise it fills an AtMeInfo from the chat
     * id, message id, sender, server timestamp and uuid, and hands it to the group controller
     * before returning true.
     */
    private boolean handleAtMe(IMMessage message) {
        /** @通知 */
        int msgAt = MessageUtils.getAtType(message);
        msgAt &= ~0;
        if (msgAt == 0) {
            return false;
        }

        com.sankuai.xm.imui.controller.group.bean.AtMeInfo msgAtBean = new com.sankuai.xm.imui.controller.group.bean.AtMeInfo();
        msgAtBean.setGid(message.getChatId());
        msgAtBean.setMsgId(message.getMsgId());
        msgAtBean.setFromUid(message.getFromUid());
        msgAtBean.setFromName(message.getFromName());
        msgAtBean.setType(msgAt);
        msgAtBean.setTimeStamp(message.getSts());//SVR返回时间
        msgAtBean.setUuid(message.getMsgUuid());

        GroupController.getInstance().addAtMeInfo(msgAtBean);

        return true;

    }

    /**
     * 批量分发不同channel消息
     */
    private void dispatchByChannel(Map<Short, List<IMMessage>> messageMap) {
        // HashMap order is unspecified, so channel batches may be dispatched in any order.
        if (messageMap != null && messageMap.size() > 0) {
            Iterator<Map.Entry<Short, List<IMMessage>>> iterator = messageMap.entrySet().iterator();
            Map.Entry<Short, List<IMMessage>> ended;
            short channel;
            while (iterator.hasNext()) {
                ended = iterator.next();
                channel = ended.getKey();
                GroupController.getInstance().dispatchMessages(channel, ended.getValue());

                // A specific channel's batch goes to its own channel and also to -1, while a batch
                // already keyed -1 goes out once. For example, {3:[m1], -1:[m2]} yields (3,[m1]),
                // (-1,[m1]) and (-1,[m2]).
                if (channel != -1) {
                    //全部频道(-1)分发
                    GroupController.getInstance().dispatchMessages((short) -1, ended.getValue());
                }
            }
        }
    }

    private void handleRecalled(IMMessage message) {
        /** 消息撤回 */
        if (message == null || TextUtils.isEmpty(message.getMsgUuid())) {
            return;
        }
        // Either message type -100 or a RecalledMessage instance counts as a recall.
        if (message.getMsgType() == -100 || message instanceof RecalledMessage) {
            GroupController.getInstance().onMessageRecalled(message.getMsgUuid());
        }
    }

}
