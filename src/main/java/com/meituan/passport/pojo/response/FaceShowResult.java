/*
 * Holds a face-show response and renders it as text. The top-level toString embeds Data's string,
 * which in turn embeds UserInfo's, and each level uses an empty string when its nested object is
 * null. SerializedName maps the JSON keys msg, avatartype and avatarurl to differently named
 * fields.
 */
package com.meituan.passport.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.b;

public class FaceShowResult {

    public int code;

    public Data data;

    @SerializedName("msg")
    public String message;

    public String type;

    static {
        b.a("392e5d2b9a4d943ded4a08e306014788");
    }

    public class UserInfo {
        public String username;

        @SerializedName("avatartype")
        public String avatarType;

        @SerializedName("avatarurl")
        public String avatarUrl;

        public String mobile;

        @Override
        public String toString() {
            return "UserInfo{"
                    + "username='" + username + '\''
                    + ", avatarType='" + avatarType + '\''
                    + ", avatarUrl='" + avatarUrl + '\''
                    + ", mobile='" + mobile + '\''
                    + '}';
        }
    }

    public class Data {
        public boolean show;

        public String ticket;

        @SerializedName("userInfo")
        public UserInfo userInfo;

        @Override
        public String toString() {
            // When userInfo is null, the output ends with userInfo='' rather than the text null.
            String info = "";
            if (userInfo != null) {
                info = userInfo.toString();
            }
            return "OAuthItem{" + ", show='" + show + '\'' + ", ticket='" + ticket + '\'' +
                    ", userInfo='" + info + '\'' + '}';
        }
    }

    @Override
    public String toString() {
        // Example: code 0, message "ok", type null and data null print as FaceShowResult{code='0',
        // message='ok', type='null', data=''}; the int code is quoted like the strings.
        String str = "";
        if (data != null) {
            str = data.toString();
        }
        return "FaceShowResult{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", type='" + type + '\'' +
                ", data='" + str + '\'' +
                '}';
    }

}
