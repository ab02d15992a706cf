/*
 * Carries what a floating player needs, a play URL plus several untyped maps and a list, in
 * Parcelable form so it can be written to a Parcel. writeToParcel and the Parcel constructor must
 * handle the seven fields in the same order, because a Parcel stores no field names and is read
 * back strictly in sequence. A new field has to be added in the same position in both places. The
 * getters and setters pass the collections themselves.
 */
package com.dianping.live.live.livefloat;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.HashMap;

public class MLiveFloatPlayerModel implements Parcelable {
    static {
        b.a("ed36707ffa41f5853bd36da47be3b590");
    }

    private HashMap paramsMap;
    private HashMap infoMap;
    private String playUrl;
    private HashMap stateMap;
    private HashMap extraMap;
    private HashMap statsMap;
    private ArrayList playerList;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a field written as null
     * comes back as null.
     */
    protected MLiveFloatPlayerModel(Parcel in) {
        paramsMap = in.readHashMap(HashMap.class.getClassLoader());
        infoMap = in.readHashMap(HashMap.class.getClassLoader());
        playUrl = in.readString();
        stateMap = in.readHashMap(HashMap.class.getClassLoader());
        extraMap = in.readHashMap(HashMap.class.getClassLoader());
        statsMap = in.readHashMap(HashMap.class.getClassLoader());
        playerList = in.readArrayList(ArrayList.class.getClassLoader());
    }

    /**
     * Android's Parcelable contract requires this static CREATOR field, which is used to rebuild
     * instances and arrays from a Parcel.
     */
    public static final Creator<MLiveFloatPlayerModel> CREATOR = new Creator<MLiveFloatPlayerModel>() {
        @Override
        public MLiveFloatPlayerModel createFromParcel(Parcel in) {
            return new MLiveFloatPlayerModel(in);
        }

        @Override
        public MLiveFloatPlayerModel[] newArray(int size) {
            return new MLiveFloatPlayerModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the flattened contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(paramsMap);
        dest.writeMap(infoMap);
        dest.writeString(playUrl);
        dest.writeMap(stateMap);
        dest.writeMap(extraMap);
        dest.writeMap(statsMap);
        dest.writeList(playerList);
    }

    /**
     * Leaves every field null until the setters fill it.
     */
    public MLiveFloatPlayerModel() {
    }

    public HashMap getParamsMap() {
        return paramsMap;
    }

    public void setParamsMap(HashMap paramsMap) {
        this.paramsMap = paramsMap;
    }

    public HashMap getInfoMap() {
        return infoMap;
    }

    public void setInfoMap(HashMap infoMap) {
        this.infoMap = infoMap;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public HashMap getStateMap() {
        return stateMap;
    }

    public void setStateMap(HashMap stateMap) {
        this.stateMap = stateMap;
    }

    public HashMap getExtraMap() {
        return extraMap;
    }

    public void setExtraMap(HashMap extraMap) {
        this.extraMap = extraMap;
    }

    public HashMap getStatsMap() {
        return statsMap;
    }

    public void setStatsMap(HashMap statsMap) {
        this.statsMap = statsMap;
    }

    public ArrayList getPlayerList() {
        return playerList;
    }

    public void setPlayerList(ArrayList playerList) {
        this.playerList = playerList;
    }
}
