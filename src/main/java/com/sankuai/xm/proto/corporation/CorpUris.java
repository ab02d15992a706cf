/*
 * Protocol URI numbers for binding and unbinding a user's corp_id, with consecutive values.
 */
package com.sankuai.xm.proto.corporation;

public class CorpUris {
    //用户绑定corp_id
    public static final int URI_CORP_BIND = 52494436;

    //用户解绑corp_id
    public static final int URI_CORP_UNBIND = 52494437;
}
