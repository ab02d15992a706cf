package com.sankuai.xm.ui.entity;

/**
 * Reordering these constants changes ordinal() and the order values() returns.
 */
public enum ChatMsgMenuType {

        MSG_STATUS,//消息状态
        COPY, //复制
        FORWARD, //转发
        DELETE, //删除
        COLLECT, //收藏
        SAVE, //另存为
        CANCEL, //撤消操作
        QUOTE,//引用
        MORE//更多
}
