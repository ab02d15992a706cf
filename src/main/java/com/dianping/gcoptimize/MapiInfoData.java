/*
 * Parses JSON text into records of six short string fields, one record per object, and exposes
 * them through getters and setters. parseMultiMapiInfo walks a JSON array and hands each element
 * to parseSingleMapiInfo, dropping any element that yields null, so the returned list holds only
 * entries that parsed.
 */
package com.dianping.gcoptimize;

import android.text.TextUtils;

import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapiInfoData {
    /**
     * All six fields start as empty strings, so keys missing from the JSON read back as empty
     * rather than null.
     */
    private String v = "";
    private String p = "";
    private String w = "";
    private String m = "";
    private String t = "";
    private String c = "";

    static {
        b.a("72a010de24f91e8bc79840a0b4a86664");
    }

    public MapiInfoData() {
    }

    /**
     * The field c is not taken here and keeps its empty default.
     */
    public MapiInfoData(String v, String p, String w, String m, String t) {
        this.v = v;
        this.p = p;
        this.w = w;
        this.m = m;
        this.t = t;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public String getW() {
        return w;
    }

    public void setW(String w) {
        this.w = w;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    @Override
    public String toString() {
        return "MapiInfoData{" +
                "v='" + v + '\'' +
                ", p='" + p + '\'' +
                ", w='" + w + '\'' +
                ", m='" + m + '\'' +
                ", t='" + t + '\'' +
                ", c='" + c + '\'' +
                '}';
    }

    /**
     * Never returns null: a null array gives an empty list. Each element is read with optString,
     * so a blank or malformed entry is skipped rather than aborting the loop; for example, three
     * elements with the second malformed yield a list of two.
     */
    public static List<MapiInfoData> parseMultiMapiInfo(JSONArray mapiListArray) {
        List<MapiInfoData> result = new ArrayList<>();
        if (mapiListArray != null) {
            for (int i = 0; i < mapiListArray.length(); i++) {
                MapiInfoData mapiInfoData = parseSingleMapiInfo(mapiListArray.optString(i));
                if (mapiInfoData != null) {
                    result.add(mapiInfoData);
                }
            }
        }
        return result;
    }

    public static MapiInfoData parseSingleMapiInfo(String mapiString) {
        if (TextUtils.isEmpty(mapiString)) {
            return null;
        }
        try {
            MapiInfoData mapiInfoData = new MapiInfoData();
            JSONObject mapiObject = new JSONObject(mapiString);
            // The has check keeps the empty default for an absent key, and optString turns a
            // number into its text, so {"v":3} gives v = "3".
            if (mapiObject.has("v")) {
                mapiInfoData.v = mapiObject.optString("v");
            }
            if (mapiObject.has("p")) {
                mapiInfoData.p = mapiObject.optString("p");
            }
            if (mapiObject.has("w")) {
                mapiInfoData.w = mapiObject.optString("w");
            }
            if (mapiObject.has("m")) {
                mapiInfoData.m = mapiObject.optString("m");
            }
            if (mapiObject.has("t")) {
                mapiInfoData.t = mapiObject.optString("t");
            }
            if (mapiObject.has("c")) {
                mapiInfoData.c = mapiObject.optString("c");
            }
            return mapiInfoData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
