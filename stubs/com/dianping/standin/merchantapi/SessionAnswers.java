package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.List;

/**
 * What the merchant screens' answer sets share: the account a request is signed in as (its edper
 * field, else its pragma-token header), numbers read from fields, and one page of a list in the
 * shape the app's list adapters read.
 */
final class SessionAnswers {

    private SessionAnswers() {
    }

    /** The session's account; a request with none is refused as the server does. */
    static MerchantApiState.Account signedIn(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
        MerchantApiState.Account account = state.session(call.param("edper"));
        if (account == null) {
            account = state.session(call.header("pragma-token"));
        }
        if (account == null) {
            throw new MerchantApiServer.ApiError(401, "请求失败", "登录已失效，请重新登录");
        }
        return account;
    }

    /** A field as a number, 0 when it is missing or not one. */
    static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The page of items from the start field on, under key, with its count and where the next begins. */
    static DPObject page(String type, List<DPObject> items, String startText, int size, String key) {
        int start = number(startText);
        int end = Math.min(items.size(), start + size);
        DPObject[] page = start >= end ? new DPObject[0] : items.subList(start, end).toArray(new DPObject[0]);
        return new DPObject(type).edit().putArray(key, page).putInt("RecordCount", items.size())
                .putInt("StartIndex", start).putInt("NextStartIndex", end).putBoolean("IsEnd", end >= items.size()).generate();
    }
}
