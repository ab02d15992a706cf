/*
 * Static converters that copy fields from IM SDK entities into the UI layer's UIInfo and
 * UIGMemberInfo objects. A null input yields a fresh empty object and a null list yields an empty
 * list, so none of these methods returns null. Where a type is set, it is 1 for user entries, 2
 * for group info and 3 for public accounts. Three converters replace the display name with a fixed
 * notice when the source status marks the entity as gone. List converters map each element through
 * the single-item converter in order.
 */
package com.dianping.im;

import com.sankuai.xm.im.GInfoItem;
import com.sankuai.xm.im.GListItem;
import com.sankuai.xm.im.GMemberInfo;
import com.sankuai.xm.pub.PubInfoItem;
import com.sankuai.xm.pub.PubListItem;
import com.sankuai.xm.ui.entity.UIGMemberInfo;
import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.uinfo.RosterItem;
import com.sankuai.xm.uinfo.UInfoSDK;

import java.util.ArrayList;

public class UIInfoHandler {
    /**
     * UInfoItem转换为UIInfo
     * @param uInfoItem
     * @return
     */
    public static UIInfo uInfoItem2UIInfo(UInfoSDK.UInfoItem uInfoItem){
        // Returned even when uInfoItem is null, with only its defaults set.
        UIInfo uiInfo = new UIInfo();
        if (uInfoItem != null){
            uiInfo.avatarUrl = uInfoItem.avatar;
            if(uInfoItem.status == 3)//离职
                uiInfo.name = "此用户已离职";
            else
                uiInfo.name = uInfoItem.nick;
            uiInfo.infoId = uInfoItem.uid;
            uiInfo.passport = uInfoItem.passport;
            uiInfo.type = 1;
            // The raw status is kept alongside the replaced name, so callers can still test for
            // status 3.
            uiInfo.status = uInfoItem.status;
            uiInfo.userType = uInfoItem.user_type;
            uiInfo.cid = uInfoItem.cid;
        }
        return uiInfo;
    }

    
    /**
     * PubInfoItem转换为UIInfo
     * @param pubInfoItem
     * @return
     */
    public static UIInfo pubInfoItem2UIInfo(PubInfoItem pubInfoItem){
        UIInfo uiInfo = new UIInfo();
        if (pubInfoItem != null){
            uiInfo.avatarUrl = pubInfoItem.avatarUrl;
            // Unlike the user and group converters, the replacement case here is status 0, not 3.
            if(pubInfoItem.status == 0)//公众号废弃
                uiInfo.name = "此公众号已废弃";
            else
                uiInfo.name = pubInfoItem.name;
            uiInfo.infoId = pubInfoItem.pubId;
            uiInfo.type = 3;
            uiInfo.status = pubInfoItem.status;
            uiInfo.cid = pubInfoItem.cid;
        }
        return uiInfo;
    }    
    
    /**
     * GInfoItem转换为UIInfo
     * @param gInfoItem
     * @return
     */
    public static UIInfo gInfoItem2UIInfo(GInfoItem gInfoItem){
        UIInfo uiInfo = new UIInfo();
        if (gInfoItem != null){
            uiInfo.avatarUrl = gInfoItem.avatarUrl;
            if(gInfoItem.status == 3)//群已经解散
                uiInfo.name = "此群已解散";
            else
                uiInfo.name = gInfoItem.name;
            uiInfo.infoId = gInfoItem.gid;
            uiInfo.type = 2;
            uiInfo.status = gInfoItem.status;
            uiInfo.cid = gInfoItem.cid;
        }
        return uiInfo;
    }    
    
    /**
     * GListItem 转换为 UIInfo
     *
     * @param gListItem
     * @return
     */
    public static UIInfo gListItem2UIInfo(GListItem gListItem) {
        UIInfo uiInfo = new UIInfo();
        // Only id and name are copied; type, avatar and status keep UIInfo's defaults.
        if (gListItem != null) {
            uiInfo.infoId = gListItem.gid;
            uiInfo.name = gListItem.name;
        }
        return uiInfo;
    }

    /**
     * GListItem 转换为 UIInfo
     *
     * @param gListItems
     * @return
     */
    public static ArrayList<UIInfo> gListItems2UIInfos(ArrayList<GListItem> gListItems) {
        ArrayList<UIInfo> uiInfos = new ArrayList<UIInfo>();
        if (gListItems != null) {
            // A null element still yields an empty UIInfo entry, since gListItem2UIInfo handles
            // null.
            for (GListItem gListItem : gListItems) {
                uiInfos.add(gListItem2UIInfo(gListItem));
            }
        }
        return uiInfos;
    }

    /**
     * PubListItem 转换为UIInfo
     *
     * @param pubInfo
     * @return
     */
    public static UIInfo pubListItems2UIInfo(PubListItem pubInfo) {
        UIInfo uiInfo = new UIInfo();
        // Sets type 3 but, unlike pubInfoItem2UIInfo, copies no avatar, status or cid, and keeps
        // the name whatever the account's status.
        if (pubInfo != null) {
            uiInfo.name = pubInfo.name;
            uiInfo.type = 3;
            uiInfo.infoId = pubInfo.pubId;
        }
        return uiInfo;
    }

    /**
     * PubListItem 转换为UIInfo
     *
     * @param pubListItems
     * @return
     */
    public static ArrayList<UIInfo> pubListItems2UIInfos(ArrayList<PubListItem> pubListItems) {
        ArrayList<UIInfo> uiInfos = new ArrayList<UIInfo>();
        if (pubListItems != null) {
            for (PubListItem pubListItem : pubListItems) {
                uiInfos.add(pubListItems2UIInfo(pubListItem));
            }
        }
        return uiInfos;
    }

    /**
     * RosterItems 转换为UIInfo
     * @param rosterItems
     * @return 转化后的UIInfo
     */
    public static ArrayList<UIInfo> rosters2UIInfos(ArrayList<RosterItem> rosterItems) {
        ArrayList<UIInfo> uiInfos = new ArrayList<UIInfo>();
        if (rosterItems != null) {
            for (RosterItem rosterItem : rosterItems) {
                uiInfos.add(roster2UIInfo(rosterItem));
            }
        }
        return uiInfos;
    }

    /**
     * RosterItem 转换为UIInfo
     * @param uInfo
     * @return 转化后的UIInfo
     */
    public static UIInfo roster2UIInfo(RosterItem uInfo) {
        UIInfo uiInfo = null;
        if (uInfo == null) {
            uiInfo = new UIInfo();
        } else {
            // Prefers the user info SDKManager already has for this uid with type 1; the fields
            // below are a minimal fallback built from the roster entry when that lookup returns
            // null.
            uiInfo = SDKManager.getInstance().getUIInfo(uInfo.uid, 1);
            if (uiInfo == null) {
                uiInfo = new UIInfo();
                uiInfo.name = uInfo.nick;
                uiInfo.infoId = uInfo.uid;
                uiInfo.type = 1;
            }
        }
        return uiInfo;
    }

    public static ArrayList<UIGMemberInfo> gMembers2UIGMembers(
            ArrayList<GMemberInfo> GMemberInfos) {
        ArrayList<UIGMemberInfo> uiGMemberInfos = new ArrayList<UIGMemberInfo>();
        if (GMemberInfos != null) {
            // Each member becomes a new UIGMemberInfo in input order; no SDK lookup is made,
            // unlike roster2UIInfo.
            for (GMemberInfo GMemberInfo : GMemberInfos) {
                UIGMemberInfo uiGMemberInfo = new UIGMemberInfo();
                uiGMemberInfo.uid = GMemberInfo.uid;
                uiGMemberInfo.gid = GMemberInfo.gid;
                uiGMemberInfo.role = GMemberInfo.role;
                uiGMemberInfo.jsonExt = GMemberInfo.jsonExt;
                uiGMemberInfo.jts = GMemberInfo.jts;
                uiGMemberInfos.add(uiGMemberInfo);
            }
        }
        return uiGMemberInfos;
    }

}
