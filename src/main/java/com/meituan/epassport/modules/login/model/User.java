/*
 * Models a logged-in account that Gson can map to and from JSON and that the login views receive
 * on success. It holds the account id, part type and key, login name, weak-password flag, access
 * and refresh tokens with their timing values, sensitivity flags, contact and password.
 * @SerializedName maps the snake-case or lowercase JSON keys. Fields without that annotation bind
 * to keys equal to their field names. Each constructor fills a different subset, and any field it
 * skips keeps its Java default of 0 or null.
 */
package com.meituan.epassport.modules.login.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.b;

import java.io.Serializable;

@Keep
public class User implements Serializable {
    static {
        b.a("fe2b27c8a0562d6bf1c31e3ae243ddb0");
    }

    // 用户uid
    @SerializedName("bizacctid")
    private int bizAcctId;

    // 用户名
    private String name;

    // 用户sdk类型
    @SerializedName("part_type")
    private int partType;

    // 用户渠道
    @SerializedName("part_key")
    private String partKey;

    // 登录名
    private String login;

    // 是否是弱密码 1 是弱密码
    @SerializedName("isweakpassword")
    private int isWeakPassword;

    // access_token
    @SerializedName("access_token")
    private String accessToken;

    // refresh_token
    @SerializedName("refresh_token")
    private String refreshToken;

    // access_token过期时间
    @SerializedName("expire_in")
    private int expireIn;

    // access_token刷新时间
    @SerializedName("refresh_in")
    private int refreshIn;

    // 用于区分是否是敏感信息
    private int loginSensitive;

    private int nameSensitive;
    private int contactSensitive;

    /**
     * No constructor takes contact, so it is set only through setContact or Gson.
     */
    private String contact;

    // 密码
    private String password;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public int getLoginSensitive() {
        return loginSensitive;
    }

    public void setLoginSensitive(int loginSensitive) {
        this.loginSensitive = loginSensitive;
    }

    public int getNameSensitive() {
        return nameSensitive;
    }

    public void setNameSensitive(int nameSensitive) {
        this.nameSensitive = nameSensitive;
    }

    public int getContactSensitive() {
        return contactSensitive;
    }

    public void setContactSensitive(int contactSensitive) {
        this.contactSensitive = contactSensitive;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Note the order here, with accessToken before login. Name, refreshToken, expireIn, refreshIn,
     * the sensitivity flags, contact and password stay at their defaults.
     */
    public User(int bizAcctId, int partType, String partKey, String accessToken, String login, int isWeakPassword) {
        this.bizAcctId = bizAcctId;
        this.partType = partType;
        this.partKey = partKey;
        this.accessToken = accessToken;
        this.login = login;
        this.isWeakPassword = isWeakPassword;
    }

    /**
     * Chains to the six-argument constructor, then adds name.
     */
    public User(int bizAcctId, int partType, String partKey, String accessToken, String login, int isWeakPassword, String name) {
        this(bizAcctId, partType, partKey, accessToken, login, isWeakPassword);
        this.name = name;

    }

    /**
     * The parameter order differs from the six-argument form: login comes before isWeakPassword,
     * and accessToken after it. Because partKey, login, accessToken and refreshToken are all
     * Strings, misplaced positional arguments compile without error. name, contact and password
     * stay null.
     */
    public User(int bizAcctId, int partType, String partKey, String login, int isWeakPassword, String accessToken, String refreshToken, int expireIn, int refreshIn) {
        this.bizAcctId = bizAcctId;
        this.partType = partType;
        this.partKey = partKey;
        this.login = login;
        this.isWeakPassword = isWeakPassword;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expireIn = expireIn;
        this.refreshIn = refreshIn;
    }

    /**
     * Chains to the nine-argument constructor, then adds password.
     */
    public User(int bizAcctId, int partType, String partKey, String login, int isWeakPassword, String accessToken, String refreshToken, int expireIn, int refreshIn, String password) {
        this(bizAcctId, partType, partKey, login, isWeakPassword, accessToken, refreshToken, expireIn, refreshIn);
        this.password = password;
    }

    public int getBizAcctId() {
        return bizAcctId;
    }

    public void setBizAcctId(int bizAcctId) {
        this.bizAcctId = bizAcctId;
    }

    public String getPartKey() {
        return partKey;
    }

    public void setPartKey(String partKey) {
        this.partKey = partKey;
    }

    public int getPartType() {
        return partType;
    }

    public void setPartType(int partType) {
        this.partType = partType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    /**
     * Returns the raw value as set; isWeakPassword() interprets it.
     */
    public int getIsWeakPassword() {
        return isWeakPassword;
    }

    public void setIsWeakPassword(int isWeakPassword) {
        this.isWeakPassword = isWeakPassword;
    }

    /**
     * Only exactly 1 counts as weak, so 0, 2 and -1 all return false.
     */
    public boolean isWeakPassword() {
        return isWeakPassword == 1;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public int getExpireIn() {
        return expireIn;
    }

    public void setExpireIn(int expireIn) {
        this.expireIn = expireIn;
    }

    public int getRefreshIn() {
        return refreshIn;
    }

    public void setRefreshIn(int refreshIn) {
        this.refreshIn = refreshIn;
    }

    public String getContact() {
        return contact;
    }

    @Override
    public String toString() {
        // Concatenates all fifteen fields, tokens and password included, in declaration order
        // except that name comes near the end. A null String prints as the text null inside the
        // quotes, for example name='null'.
        return "User{" +
                "bizAcctId=" + bizAcctId +
                ", partType=" + partType +
                ", partKey='" + partKey + '\'' +
                ", login='" + login + '\'' +
                ", isWeakPassword=" + isWeakPassword +
                ", accessToken='" + accessToken + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", expireIn=" + expireIn +
                ", refreshIn=" + refreshIn +
                ", loginSensitive=" + loginSensitive +
                ", nameSensitive=" + nameSensitive +
                ", contactSensitive=" + contactSensitive +
                ", name='" + name + '\'' +
                ", contact='" + contact + '\'' +
                ", password='" + password + '\'' +
                '}';
    }
}
