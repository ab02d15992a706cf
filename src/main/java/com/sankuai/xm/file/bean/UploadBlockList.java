/*
 * Keeps the blocks of a multipart upload together with the upload id the server gave, and converts
 * both to and from JSON under mUploadId and blockList. parseJson appends to the current list, so
 * call clearBlocks before reloading to avoid duplicate blocks.
 */
package com.sankuai.xm.file.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadBlockList {
    /**
     * A LinkedList keeps insertion order, and getPartIds and toJson both follow that order.
     */
    private List<BlockInfo> blocks = new LinkedList<>();   // 分块信息列表
    private String uploadId = "";  // 请求分片任务的uploadId

    static {
        com.meituan.android.paladin.b.a("38629d88bf454539e5e86a727a055c62");
    }

    public void addBlock(BlockInfo info) {
        this.blocks.add(info);
    }

    public void clearBlocks() {
        this.blocks.clear();
    }

    /**
     * Returns the live list, so a caller's changes alter this object.
     */
    public List<BlockInfo> getBlocks() {
        return blocks;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    /**
     * Ids come out in block order. A block loaded without a partId contributes an empty string.
     */
    public List<String> getPartIds() {
        List<String> ids = new ArrayList<>();
        for (BlockInfo block : blocks) {
            ids.add(block.getPartId());
        }

        return ids;
    }

    public void parseJson(String jsonStr) throws JSONException {
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        JSONObject json = new JSONObject(jsonStr);
        // Unlike the opt reads elsewhere, getString and getJSONArray throw when their key is
        // missing. A missing blockList throws after uploadId has already been replaced.
        this.uploadId = json.getString("mUploadId");
        //parse blocklist
        JSONArray arr = json.getJSONArray("blockList");
        for (int i = 0; i < arr.length(); i++) {
            BlockInfo info = new BlockInfo();
            // An element that is not an object makes getJSONObject throw, and the blocks added
            // before it stay in the list.
            info.loadFromJson(arr.getJSONObject(i));

            blocks.add(info);
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("mUploadId", uploadId);

        JSONArray arr = new JSONArray();
        for (BlockInfo info : blocks) {
            arr.put(info.toJson());
        }
        json.put("blockList", arr);

        return json;
    }
}
