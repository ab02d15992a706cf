/*
 * Describes one block of a file split for upload: its state, where it starts and how long it is in
 * the source, its md5, part id and part number. loadFromJson and toJson use the same six keys, so
 * a block written by toJson reads back with the same values.
 */
package com.sankuai.xm.file.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockInfo {
    // 状态
    private int state;
    // 文件块在源文件中的起始位置
    private long start = 0;
    // 文件块长度
    private long length;
    // md5
    private String md5;
    // 块id
    private String partId;
    // 块编号
    private long partNum;

    static {
        com.meituan.android.paladin.b.a("fd0bb3aba49ad430b2db545e2c3a95bd");
    }

    /**
     * Strings start empty rather than null because org.json's put drops a key whose value is null.
     * Left at these defaults, a new block still serializes all six keys. state keeps Java's
     * default of 0.
     */
    public BlockInfo() {
        start = 0;
        length = 0;
        md5 = "";
        partId = "";
        partNum = 0;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getPartId() {
        return partId;
    }

    public void setPartId(String partId) {
        this.partId = partId;
    }

    public long getPartNum() {
        return partNum;
    }

    public void setPartNum(long partNum) {
        this.partNum = partNum;
    }

    /**
     * A null object leaves every field untouched. Absent keys read as 0 or as an empty string and
     * overwrite the current values, so a partial object resets the fields it lacks.
     */
    public void loadFromJson(JSONObject obj) {
        if (obj == null) {
            return;
        }

        state = obj.optInt("state");
        start = obj.optLong("start");
        length = obj.optLong("length");
        md5 = obj.optString("md5");
        partId = obj.optString("partId");
        partNum = obj.optLong("partNum");
    }

    /**
     * Builds the mirror of loadFromJson. For example, a block with start 1024 and length 512
     * writes those longs under start and length, and loading that object gives back 1024 and 512.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("state", state);
        obj.put("start", start);
        obj.put("length", length);
        obj.put("md5", md5);
        obj.put("partId", partId);
        obj.put("partNum", partNum);
        return obj;
    }

}
