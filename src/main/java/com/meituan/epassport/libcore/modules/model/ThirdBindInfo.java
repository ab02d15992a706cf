/*
 * Parcelable wrapper around a list of third-party account bindings, each a nested BindInfo that
 * holds a platform name and a nickname. Both types follow the Android Parcelable pattern: a
 * protected Parcel constructor reached through a CREATOR, paired with writeToParcel.
 */
package com.meituan.epassport.libcore.modules.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.meituan.android.paladin.PaladinResources;

import java.util.List;

@Keep
public class ThirdBindInfo implements Parcelable {

    /**
     * 第三方账号绑定情况
     */
    private List<BindInfo> thirdBindingInfo;

    static {
        PaladinResources.register("8238b8f4dd549e5710971a3c8325f4c9");
    }

    /**
     * Called only through CREATOR; any field that writeToParcel writes has to be read here in the
     * same order.
     */
    protected ThirdBindInfo(Parcel in) {
    }


    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances; newArray
     * supplies typed arrays of the requested size.
     */
    public static final Creator<ThirdBindInfo> CREATOR = new Creator<ThirdBindInfo>() {
        @Override
        public ThirdBindInfo createFromParcel(Parcel in) {
            return new ThirdBindInfo(in);
        }

        @Override
        public ThirdBindInfo[] newArray(int size) {
            return new ThirdBindInfo[size];
        }
    };

    public List<BindInfo> getThirdBindingInfo() {
        return thirdBindingInfo;
    }

    @Override
    public int describeContents() {
        // 0 reports that the parceled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Keep
    public static class BindInfo implements Parcelable {
        private String thirdPlatform;
        private String nickName;


        /**
         * Reads thirdPlatform then nickName, matching writeToParcel; changing either order alone
         * would swap the two values.
         */
        protected BindInfo(Parcel in) {
            thirdPlatform = in.readString();
            nickName = in.readString();
        }

        public static final Creator<BindInfo> CREATOR = new Creator<BindInfo>() {
            @Override
            public BindInfo createFromParcel(Parcel in) {
                return new BindInfo(in);
            }

            @Override
            public BindInfo[] newArray(int size) {
                return new BindInfo[size];
            }
        };

        public String getThirdPlatform() {
            return thirdPlatform;
        }

        public void setThirdPlatform(String thirdPlatform) {
            this.thirdPlatform = thirdPlatform;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(thirdPlatform);
            dest.writeString(nickName);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
