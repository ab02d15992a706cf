/*
 * Carries navigation parameters such as the api url, tracking source, back url, city id and a list
 * of jump urls, and can be passed between components as a Parcelable. Only seven strings and the
 * jump list are written to a parcel. A copy rebuilt through CREATOR therefore has enterAnim and
 * exitAnim at -1 and an empty bundle.
 */
package com.dianping.schememodel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.android.paladin.b;

import java.util.ArrayList;

public class BaseScheme implements Parcelable {
    public static final Creator<BaseScheme> CREATOR;

    static {
        b.a("0305332031f333f7025695a7edbadd12");
        CREATOR = new Creator<BaseScheme>() {
            @Override
            public BaseScheme createFromParcel(Parcel parcel) {
                return new BaseScheme(parcel);
            }

            @Override
            public BaseScheme[] newArray(int size) {
                return new BaseScheme[size];
            }
        };
    }

    public String apiUrl;

    public String utm;
    public String _marketingsource;
    public String pushmsgrowkey;
    public String backurl;
    /**
     * Created here so the private parcel constructor can fill it with readStringList, which needs
     * an existing list.
     */
    public ArrayList<String> jumpUrls = new ArrayList<>();

    public String textinfo;


    public int enterAnim = -1;
    public int exitAnim = -1;
    public String cityid;



    protected Bundle bundle = new Bundle();


    public BaseScheme() {
    }


    /**
     * Reads in exactly the order writeToParcel writes: apiUrl, utm, _marketingsource,
     * pushmsgrowkey, backurl, textinfo, cityid, then jumpUrls. A field added to one method must go
     * in the same position in the other, or every later field is read wrongly.
     */
    private BaseScheme(Parcel in) {
        apiUrl = in.readString();
        utm = in.readString();
        _marketingsource = in.readString();
        pushmsgrowkey = in.readString();
        backurl = in.readString();
        textinfo = in.readString();
        cityid = in.readString();
        in.readStringList(jumpUrls);
    }


    public enum SlideInType {
        BOTTOM_2_TOP,
        TOP_2_BOTTOM
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(apiUrl);
        dest.writeString(utm);
        dest.writeString(_marketingsource);
        dest.writeString(pushmsgrowkey);
        dest.writeString(backurl);
        dest.writeString(textinfo);
        dest.writeString(cityid);
        dest.writeStringList(jumpUrls);
    }
}
