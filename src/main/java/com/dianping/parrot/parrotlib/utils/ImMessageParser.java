/*
 * Converts a Shark push body in JSON form into an ImMessageData, setting only the fields whose
 * keys are present. When their keys are missing, messageId is set to 0, userName to an empty
 * string and messageRead to 1; SharkPushManager drops messages whose id is 0. Nested send units
 * and tips go through parseSendUnit and parseTip. Parse errors are caught: the first failing field
 * ends parsing, fields read so far are kept, and a non-null object is always returned.
 */
package com.dianping.parrot.parrotlib.utils;

import android.util.Log;

import com.dianping.models.ImMessageData;
import com.dianping.models.ImMessageTipDo;
import com.dianping.models.ImSendUnitDo;
import com.meituan.android.paladin.PaladinResources;

import org.json.JSONObject;

public class ImMessageParser {
    static {
        PaladinResources.register("");
    }

    /**
     * 把shark传过来的string转化为ImMessageData
     */
    public static ImMessageData parseMessage(String bodyStr) {
        ImMessageData imMessageData = new ImMessageData();
        try {
            // Text that is not a JSON object throws here, so none of the fields below are set and
            // the object keeps its own initial values.
            JSONObject json = new JSONObject(bodyStr);
            if (json.has("msgID")) {
                // getInt also accepts numeric strings such as "12", but a non-numeric value throws
                // and ends parsing of every later field.
                imMessageData.messageId = json.getInt("msgID");
            } else {
                imMessageData.messageId = 0;
            }
            if (json.has("userID")) {
                imMessageData.userId = json.getString("userID");
            }
            if (json.has("userName")) {
                imMessageData.userName = json.getString("userName");
            } else {
                imMessageData.userName = "";
            }
            if (json.has("shopID")) {
                imMessageData.shopId = json.getString("shopID");
            }
            if (json.has("shopName")) {
                imMessageData.shopName = json.getString("shopName");
            }
            if (json.has("shopBranchName")) {
                imMessageData.branchName = json.getString("shopBranchName");
            }
            if (json.has("userLogo")) {
                imMessageData.userFace = json.getString("userLogo");
            }
            if (json.has("shopLogo")) {
                imMessageData.shopLogo = json.getString("shopLogo");
            }
            if (json.has("messageRead")) {
                imMessageData.messageRead = json.getInt("messageRead");
            } else {
                imMessageData.messageRead = 1;
            }
            if (json.has("")) {
                imMessageData.telNo = json.getString("");
            }
            if (json.has("shopAccountType")) {
                imMessageData.shopAccountType = json.getInt("shopAccountType");
            }
            if (json.has("shopAccountName")) {
                imMessageData.shopAccountName = json.getString("shopAccountName");
            }
            if (json.has("msgStatus")) {
                // Read as a string so both 3 and "3" work; a non-numeric value becomes 0 and the
                // inner catch lets parsing continue with the next fields.
                try {
                    imMessageData.messageStatus = Integer.parseInt(json.getString("msgStatus"));
                } catch (Exception ne) {
                    imMessageData.messageStatus = 0;
                }
            }
            if (json.has("MsgContentType")) {
                imMessageData.messageType = json.getInt("MsgContentType");
            }
            if (json.has("MsgContent")) {
                imMessageData.message = json.getString("MsgContent");
            }
            if (json.has("msgFormatTime")) {
                imMessageData.msgFormatTime = json.getString("msgFormatTime");
            }
            if (json.has("smallPic")) {
                imMessageData.smallImage = json.getString("smallPic");
            }
            if (json.has("largePic")) {
                imMessageData.largeImage = json.getString("largePic");
            }
            // getBoolean accepts true/false or the strings "true"/"false"; anything else throws
            // and stops parsing of the remaining fields.
            if (json.has("userFirst")) {
                imMessageData.userFirst = json.getBoolean("userFirst");
            }
            if (json.has("prefixText")) {
                imMessageData.prefixText = json.getString("prefixText");
            }
            if (json.has("postText")) {
                imMessageData.postText = json.getString("postText");
            }
            // getJSONObject throws when the value is not an object, which ends parsing of this and
            // all later fields.
            if (json.has("preSendUnit")) {
                imMessageData.preSendUnit = parseSendUnit(json.getJSONObject("preSendUnit"));
            }
            if (json.has("imSendUnit")) {
                imMessageData.imSendUnit = parseSendUnit(json.getJSONObject("imSendUnit"));
            }
            if (json.has("jsName")) {
                imMessageData.jsName = json.getString("jsName");
            }
            if (json.has("picassoData")) {
                imMessageData.picassoData = json.getString("picassoData");
            }
            if (json.has("")) {
                imMessageData.jsVcName = json.getString("");
            }
            if (json.has("tipStatus")) {
                // optInt yields 0 for a non-numeric value instead of throwing, unlike the getInt
                // calls above.
                imMessageData.tipStatus = json.optInt("tipStatus");
            }
            if (json.has("")) {
                JSONObject jsonObject = new JSONObject(json.getString(""));
                imMessageData.imMessageTip = parseTip(jsonObject);
            }

        } catch (Exception e) {
            // Only logs; the partly filled object is still returned.
            Log.i("imMessageData", e.toString());
        }
        return imMessageData;
    }

    /**
     * Uses opt getters, so a value of the wrong type becomes 0 or its string form instead of
     * throwing.
     */
    private static ImMessageTipDo parseTip(JSONObject jsonObject) {
        ImMessageTipDo tipDo = new ImMessageTipDo();
        try {
            if (jsonObject.has("tipStatus")) {
                tipDo.tipStatus = jsonObject.optInt("tipStatus");
            }
            if (jsonObject.has("tipIconUrl")) {
                tipDo.tipIconUrl = jsonObject.optString("tipIconUrl");
            }
            if (jsonObject.has("tipTitle")) {
                tipDo.tipTitle = jsonObject.optString("tipTitle");
            }
        } catch (Exception e) {

        }
        return tipDo;
    }

    /**
     * The get getters throw on a wrong type, so the first bad field ends parsing of this unit; the
     * partly filled unit is still returned and the caller's message parse goes on. A null argument
     * throws inside the try and yields an empty unit.
     */
    static public ImSendUnitDo parseSendUnit(JSONObject su) {
        ImSendUnitDo imSendUnitDo = new ImSendUnitDo();
        try {
            if (su.has("")) {
                imSendUnitDo.bizId = su.getString("");
            }
            if (su.has("title")) {
                imSendUnitDo.title = su.getString("title");
            }
            if (su.has("imageUrl")) {
                imSendUnitDo.imageUrl = su.getString("imageUrl");
            }
            if (su.has("salePrice")) {
                // getDouble also accepts numeric strings such as "9.9".
                imSendUnitDo.salePrice = su.getDouble("salePrice");
            }
            if (su.has("marketPrice")) {
                imSendUnitDo.marketPrice = su.getDouble("marketPrice");
            }
            if (su.has("desc")) {
                imSendUnitDo.desc = su.getString("desc");
            }
            if (su.has("imSendUnitType")) {
                imSendUnitDo.imSendUnitType = su.getInt("imSendUnitType");
            }
            if (su.has("shopType")) {
                imSendUnitDo.shopType = su.getInt("shopType");
            }
            if (su.has("unitName")) {
                imSendUnitDo.unitName = su.getString("unitName");
            }
            if (su.has("extraData")) {
                imSendUnitDo.extraData = su.getString("extraData");
            }
        } catch (Exception e) {

        }
        return imSendUnitDo;
    }
}
