/*
 * Holds the parsed parts of the wallet home (check link, user and asset info, banners, service
 * cells and pay settings) plus the user id that WalletInfoStorage matches cached entries by.
 */
package com.meituan.android.wallet.index.bean;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;
import java.util.List;

/** The wallet home's content (/api/wallet/walletmain), kept in the cache under the user it was fetched for. */
@JsonBean
public class WalletInfo implements Serializable {
    /**
     * Serializable class version. Changing it makes copies serialized under the old value
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Read by WalletInfoStorage.userIdOf to tell one user's cached entry from another's.
     */
    private String userId;
    private CheckInfo checkInfo;
    private UserInfo userInfo;
    private AssetInfo assetInfo;
    private List<WalletBannerItem> bannerItems;
    private List<ServiceItem> serviceItemList;
    private SettingInfo settingInfo;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public CheckInfo getCheckInfo() {
        return checkInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public AssetInfo getAssetInfo() {
        return assetInfo;
    }

    public List<WalletBannerItem> getBannerItems() {
        return bannerItems;
    }

    public List<ServiceItem> getServiceItemList() {
        return serviceItemList;
    }

    /**
     * Replaces the service cells after parsing. The getter above returns this same list object.
     */
    public void setServiceItemList(List<ServiceItem> serviceItemList) {
        this.serviceItemList = serviceItemList;
    }

    public SettingInfo getSettingInfo() {
        return settingInfo;
    }
}
