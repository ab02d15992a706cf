/*
 * Holds the host app's identity and settings for the account SDK as a mutable bean.
 * EPassportManager.init fills one instance from the host's required params and hands it to
 * AccountGlobal. Other code reads it from there: InterCodeHelper for the region, SmsController for
 * the part type. Custom data and tag start as empty strings, so their getters return "" rather
 * than null until set; every other field reads null or 0 until set.
 */
package com.meituan.epassport.constants;

import com.meituan.android.paladin.PaladinResources;

public class AccountParams {
    /**
     * Zero means no part mode. EPassportManager.init turns ThemeHolder part mode on for any
     * non-zero value, and SmsController copies this value into each SMS request.
     */
    private int partType;
    private int bgSource;
    private String appKey;
    private String appSecret;
    private String appVersion;
    /**
     * EPassportManager.init always sets this to "android".
     */
    private String platform;

    private String customDataValue = "";
    private String customTagValue = "";
    private String bizServicePhone;

    private String subBrandWaimaiAppKey;
    private String subBrandWaimaiAppSecret;
	/**
	 * EPassportManager.init stores "zh-Hans" here in place of a null or empty host value.
	 * InterCodeHelper reads this field only when interCodeEnv is empty.
	 */
	private String languageEnv;
	/**
	 * InterCodeHelper matches this against its label array to pick the current region; a value
	 * matching none of the labels selects the first region.
	 */
	private String interCodeEnv;
	/**
	 * EPassportManager.init fills this with a fixed string, not a value from the host.
	 */
	private String sdkVersion;
    /**
     * Filled in before each request from the device fingerprint and uuid observables.
     */
    private String fingerPrint;
    private String uuid;
    /**
     * Options of the SDK's screens that the host's required params do not carry here; each reads
     * its default (0, or no value) until set.
     */
    private String yodaPluginValue;
    private int passwordType;
    private int uiStyle;
    private int accountErrorMode;
    private int forgetTenantFlag;
    private int forgetTenantMode;
    static {
        PaladinResources.record("417b3ca22d8289af6ab6ddd0b306c426");
    }

    public int getPartType() {
        return partType;
    }

    public void setPartType(int partType) {
        this.partType = partType;
    }


    public int getBgSource() {
        return bgSource;
    }

    public void setBgSource(int bgSource) {
        this.bgSource = bgSource;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getSubBrandWaimaiAppKey() {
        return subBrandWaimaiAppKey;
    }

    public void setSubBrandWaimaiAppKey(String subBrandWaimaiAppKey) {
        this.subBrandWaimaiAppKey = subBrandWaimaiAppKey;
    }

    public String getSubBrandWaimaiAppSecret() {
        return subBrandWaimaiAppSecret;
    }

    public void setSubBrandWaimaiAppSecret(String subBrandWaimaiAppSecret) {
        this.subBrandWaimaiAppSecret = subBrandWaimaiAppSecret;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(final String appVersion) {
        this.appVersion = appVersion;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getCustomTag() {
        return customTagValue;
    }

    public void setCustomData(String customData) {
        this.customDataValue = customData;
    }

    public String getCustomData() {
        return customDataValue;
    }

    public void setCustomTag(String customTag) {
        this.customTagValue = customTag;
    }

    public String getBizServicePhone() {
        return bizServicePhone;
    }

    public void setBizServicePhone(String bizServicePhone) {
        this.bizServicePhone = bizServicePhone;
    }

	public String getLanguageEnv() {
		return languageEnv;
	}

	public void setLanguageEnv(String languageEnv) {
		this.languageEnv = languageEnv;
	}

	public String getInterCodeEnv() {
		return interCodeEnv;
	}

	public void setInterCodeEnv(String interCodeEnv) {
		this.interCodeEnv = interCodeEnv;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

    public String getFingerPrint() {
        return fingerPrint;
    }

    public void setFingerPrint(String fingerPrint) {
        this.fingerPrint = fingerPrint;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getYodaPluginValue() {
        return yodaPluginValue;
    }

    public int getPasswordType() {
        return passwordType;
    }

    public int getUiStyle() {
        return uiStyle;
    }

    public int getAccountErrorMode() {
        return accountErrorMode;
    }

    public int getForgetTenantFlag() {
        return forgetTenantFlag;
    }

    public int getForgetTenantMode() {
        return forgetTenantMode;
    }
}
