package com.sankuai.android.share.bean;

import java.io.Serializable;

/**
 * Stand-in for the maker's share SDK (absent here): what a WeChat mini-program share card shows
 * for a deal, a hotel or a film (the share templates draw it over the card's picture).
 */
public class MiniProgramBaseBean implements Serializable {
    public String imageUrl;
    public String addressName;
    public String landMarkName;
    public String dealPoiName;
    public String dealGroupName;
    public String dealGroupPrice;
    public String dealMarketPrice;
    public String hotelArea;
    public String hotelDescription;
    public String hotelLevel;
    public String hotelScore;
    public String filmName;
    public String filmType;
    public String movieName;
    public String movieDuration;
    public String movieLanguageType;
    public String moviePlayTime;
    public String moviePlayer;
    public String movieScoreOrHeat;
}
