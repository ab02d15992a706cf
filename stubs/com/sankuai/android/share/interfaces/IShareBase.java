package com.sankuai.android.share.interfaces;

/**
 * Stand-in for the maker's share SDK (absent here): the share channels.
 */
public interface IShareBase {
    enum ShareType {
        WEIXIN_FRIEDN, WEIXIN_CIRCLE, QQ, QZONE, SINA_WEIBO, EMAIL, SMS, COPY, MORE_SHARE, WEB, APP
    }
}
