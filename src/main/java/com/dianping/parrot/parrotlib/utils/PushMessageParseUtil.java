/*
 * Turns a push message JSON string into an ImMessageData by copying each recognised key into its
 * matching field. from hands the preSendUnit and imSendUnit objects to parse, and the ImMessageTip
 * value to parseMessageTip. In from and parse, the first value that cannot be read stops the rest
 * of that object. Fields set before the failure are kept, and the partly filled object is
 * returned, never null.
 */
package com.dianping.parrot.parrotlib.utils;

import android.util.Log;

import com.dianping.models.ImMessageData;
import com.dianping.models.ImMessageTipDo;
import com.dianping.models.ImSendUnitDo;
import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class PushMessageParseUtil {
    static {
        b.a("14be047e34183203f23dda93ddf4ade7");
    }

    /**
     * When their keys are absent, messageId becomes 0, userName a fixed placeholder name and
     * messageRead 1; every other field keeps whatever ImMessageData sets on construction.
     */
    public static ImMessageData from(String json) {
        ImMessageData message = new ImMessageData();
        try {
            // A null or malformed string throws here; the catch below returns the new message with
            // no keys applied.
            JSONObject obj = new JSONObject(json);
            if (obj.has("msgID")) {
                // getInt accepts numbers or numeric strings; anything else throws and skips every
                // later key.
                message.messageId = obj.getInt("msgID");
            } else {
                message.messageId = 0;
            }
            if (obj.has("userID")) {
                message.userId = obj.getString("userID");
            }
            if (obj.has("userName")) {
                message.userName = obj.getString("userName");
            } else {
                message.userName = "未登录用户";
            }
            if (obj.has("shopID")) {
                message.shopId = obj.getString("shopID");
            }
            if (obj.has("shopName")) {
                message.shopName = obj.getString("shopName");
            }
            if (obj.has("shopBranchName")) {
                message.branchName = obj.getString("shopBranchName");
            }
            if (obj.has("userLogo")) {
                message.userFace = obj.getString("userLogo");
            }
            if (obj.has("shopLogo")) {
                message.shopLogo = obj.getString("shopLogo");
            }
            if (obj.has("messageRead")) {
                message.messageRead = obj.getInt("messageRead");
            } else {
                message.messageRead = 1;
            }
            // Keys are case-sensitive, so only the exact spelling "ShopTel" fills telNo.
            if (obj.has("ShopTel")) {
                message.telNo = obj.getString("ShopTel");
            }
            if (obj.has("shopAccountType")) {
                message.shopAccountType = obj.getInt("shopAccountType");
            }
            if (obj.has("shopAccountName")) {
                message.shopAccountName = obj.getString("shopAccountName");
            }

            if (obj.has("msgStatus")) {
                // The inner try keeps a non-numeric status from aborting the rest of the parse; it
                // sets 0 instead. getString also accepts a JSON number and returns its text.
                try {
                    message.messageStatus = Integer.parseInt(obj.getString("msgStatus"));
                } catch (Exception e) {
                    message.messageStatus = 0;
                    //can't parse
                }
            }
            if (obj.has("MsgContentType")) {
                message.messageType = obj.getInt("MsgContentType");
            }
            if (obj.has("MsgContent")) {
                message.message = obj.getString("MsgContent");
            }
            if (obj.has("msgFormatTime")) {
                message.msgFormatTime = obj.getString("msgFormatTime");
            }
            if (obj.has("smallPic")) {
                message.smallImage = obj.getString("smallPic");
            }
            if (obj.has("largePic")) {
                message.largeImage = obj.getString("largePic");
            }

            if (obj.has("userFirst")) {
                // getBoolean accepts true, false or those words as strings; other values throw and
                // stop the parse.
                message.userFirst = obj.getBoolean("userFirst");
            }
            if (obj.has("prefixText")) {
                message.prefixText = obj.getString("prefixText");
            }
            if (obj.has("postText")) {
                message.postText = obj.getString("postText");
            }

            if (obj.has("preSendUnit")) {
                // parse catches its own errors, so a bad field inside the unit only leaves that
                // unit partly filled. A value here that is not a JSON object still throws and
                // stops the outer parse.
                message.preSendUnit = parse(obj.getJSONObject("preSendUnit"));
            }

            if (obj.has("imSendUnit")) {
                message.imSendUnit = parse(obj.getJSONObject("imSendUnit"));
            }

            if (obj.has("jsName")) {
                message.jsName = obj.getString("jsName");
            }

            if (obj.has("picassoData")) {
                message.picassoData = obj.getString("picassoData");
            }

            if (obj.has("jsVcName")) {
                message.jsVcName = obj.getString("jsVcName");
            }

            if (obj.has("tipStatus")) {
                // optInt yields 0 for a value it cannot convert, so unlike getInt it cannot abort
                // the parse.
                message.tipStatus = obj.optInt("tipStatus");
            }

            if (obj.has("ImMessageTip")) {
                // The tip is read as text and re-parsed. A nested object is returned by getString
                // as its JSON text, so either form works, but text that is not JSON throws.
                message.imMessageTip = parseMessageTip(new JSONObject(obj.getString("ImMessageTip")));
            }

        } catch (Exception e) {
            // Errors are only logged at info level; the caller receives the partly filled message.
            Log.i("imMessageData", e.toString());
        }
        return message;
    }

    /**
     * opt getters do not throw, so each key that is present is applied independently.
     */
    private static ImMessageTipDo parseMessageTip(JSONObject obj) {
        ImMessageTipDo messageTip = new ImMessageTipDo();
        try {
            if (obj.has("tipStatus")) {
                messageTip.tipStatus = obj.optInt("tipStatus");
            }
            if (obj.has("tipIconUrl")) {
                messageTip.tipIconUrl = obj.optString("tipIconUrl");
            }
            if (obj.has("tipTitle")) {
                messageTip.tipTitle = obj.optString("tipTitle");
            }
        } catch (Exception e) {
            //do nothing
        }
        return messageTip;
    }

    /**
     * A null obj throws inside the try and yields an empty ImSendUnitDo.
     */
    public static ImSendUnitDo parse(JSONObject obj) {
        ImSendUnitDo imSendUnitDo = new ImSendUnitDo();
        try {
            if (obj.has("bizId")) {
                imSendUnitDo.bizId = obj.getString("bizId");
            }

            if (obj.has("title")) {
                imSendUnitDo.title = obj.getString("title");
            }

            if (obj.has("imageUrl")) {
                imSendUnitDo.imageUrl = obj.getString("imageUrl");
            }

            if (obj.has("salePrice")) {
                // getDouble accepts numbers or numeric strings; a failure here leaves marketPrice
                // and every later field unset.
                imSendUnitDo.salePrice = obj.getDouble("salePrice");
            }

            if (obj.has("marketPrice")) {
                imSendUnitDo.marketPrice = obj.getDouble("marketPrice");
            }

            if (obj.has("desc")) {
                imSendUnitDo.desc = obj.getString("desc");
            }
            if (obj.has("imSendUnitType")) {
                imSendUnitDo.imSendUnitType = obj.getInt("imSendUnitType");
            }
            if (obj.has("shopType")) {
                imSendUnitDo.shopType = obj.getInt("shopType");
            }
            if (obj.has("unitName")) {
                imSendUnitDo.unitName = obj.getString("unitName");
            }

            if (obj.has("extraData")) {
                imSendUnitDo.extraData = obj.getString("extraData");
            }

        } catch (Exception e) {
            //do nothing
        }
        return imSendUnitDo;
    }
}
