/*
 * Converts break-point download records to and from compact JSON. Each block of a download becomes
 * an object with one-letter keys, a list of blocks becomes a JSON array string, and a whole model
 * becomes a JSON object string. Parsing and building share the key constants, so a key changed on
 * one side must change on the other. Parsed models come from BreakPointFlyWeightManager's pool. A
 * model that lacks a required key is handed back to that pool and null is returned, so callers
 * must treat null as no usable record.
 */
package com.dianping.starman.breakpoint;

import com.meituan.android.paladin.b;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BreakPointUtil {
    /**
     * These key names are written into stored JSON, so renaming any of them makes records written
     * earlier unreadable by the parsers below.
     */
    private static final String BLOCK_CURRENTPOSITION_KEY = "c";
    private static final String BLOCK_INDEX_KEY = "i";
    private static final String BLOCK_STARTOFFSET_KEY = "s";
    private static final String BLOCK_TOTALLENGTH_KEY = "t";
    private static final String MODEL_ABSOLUTEPATH_KEY = "A";
    private static final String MODEL_BLOCKS_KEY = "B";
    private static final String MODEL_CREAT_TIME_KEY = "CT";
    private static final String MODEL_DESK_KEY = "D";
    private static final String MODEL_ETAG_KEY = "E";
    private static final String MODEL_EXPIRE_KEY = "EX";
    private static final String MODEL_FILENAME_KEY = "F";
    private static final String MODEL_ID_KEY = "I";
    private static final String MODEL_INDEXNUMBER_KEY = "N";
    private static final String MODEL_ISSUPPORTBP_KEY = "S";
    private static final String MODEL_LAST_MOIDFY_KEY = "LM";
    private static final String MODEL_POSITION_KEY = "p";
    private static final String MODEL_STATUS_KEY = "ST";
    private static final String MODEL_TOTALLENGTH_KEY = "L";

    static {
        b.a("315e7ffdf29d7b66181dd3397d85687a");
    }

    /**
     * Writes the four block keys into a new object. A JSONException is printed and the partly
     * filled object is still returned rather than an exception.
     */
    public static JSONObject getBreakPointBlockStringByObject(BreakPointBlock block) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(BLOCK_STARTOFFSET_KEY, block.getStartOffset());
            jsonObject.put(BLOCK_TOTALLENGTH_KEY, block.getTotalLength());
            jsonObject.put(BLOCK_INDEX_KEY, block.getIndex());
            jsonObject.put(BLOCK_CURRENTPOSITION_KEY, block.getCurrentPosition());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Rebuilds one block only when all four keys are present; any missing key leaves its -1
     * placeholder and makes the result null. Presence is checked with has, so a key holding a
     * non-numeric value still counts as present and optLong or optInt yield 0 for it. Example:
     * {"s":0,"t":1024,"i":2} has no "c" key, so null is returned.
     */
    public static BreakPointBlock getBreakPointBlockObjectByString(JSONObject jsonObject) {
        long startOffset;
        long totalLength;
        int index;
        int currentPosition;
        boolean isVildBlock = true;
        BreakPointBlock breakPointBlock = null;
        if (jsonObject.has(BLOCK_STARTOFFSET_KEY)) {
            startOffset = jsonObject.optLong(BLOCK_STARTOFFSET_KEY);
        } else {
            startOffset = -1;
            isVildBlock = false;
        }
        if (jsonObject.has(BLOCK_TOTALLENGTH_KEY)) {
            totalLength = jsonObject.optLong(BLOCK_TOTALLENGTH_KEY);
        } else {
            totalLength = -1;
            isVildBlock = false;
        }
        if (jsonObject.has(BLOCK_INDEX_KEY)) {
            index = jsonObject.optInt(BLOCK_INDEX_KEY);
        } else {
            index = -1;
            isVildBlock = false;
        }
        if (jsonObject.has(BLOCK_CURRENTPOSITION_KEY)) {
            currentPosition = jsonObject.optInt(BLOCK_CURRENTPOSITION_KEY);
        } else {
            currentPosition = -1;
            isVildBlock = false;
        }
        // The current position is set after construction because the constructor takes only
        // offset, length and index.
        if (isVildBlock) {
            breakPointBlock = new BreakPointBlock(startOffset, totalLength, index);
            breakPointBlock.setCurrentPosition(currentPosition);
        }
        return breakPointBlock;
    }

    /**
     * Parses a JSON array string into blocks and skips entries that fail the per-block check, so
     * "[{s,t,i,c},{s,t}]" yields one block. If the string is not an array or an entry is not an
     * object, the exception is printed and the blocks gathered so far are returned, so the result
     * is never null.
     */
    public static List<BreakPointBlock> getBreakPointBlockObjectByString(String blocksStr) {
        List<BreakPointBlock> blocks = new LinkedList<BreakPointBlock>();
        try {
            JSONArray jsonArray = new JSONArray(blocksStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                BreakPointBlock breakPointBlock = getBreakPointBlockObjectByString(jsonObject);
                if (breakPointBlock != null) {
                    blocks.add(breakPointBlock);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return blocks;
    }

    /**
     * A null or empty list gives "[]", which the string parser above turns back into an empty
     * list.
     */
    public static String getBreakPointBlockStringByObject(List<BreakPointBlock> blocks) {
        JSONArray jsonArray = new JSONArray();
        if (blocks != null && !blocks.isEmpty()) {
            for (BreakPointBlock block : blocks) {
                jsonArray.put(getBreakPointBlockStringByObject(block));
            }
        }
        return jsonArray.toString();
    }

    /**
     * The required keys are I, L, D, S, F, A, p and ST, and missing any of them marks the model
     * invalid. E is read with optString, which gives an empty string when it is absent. LM, CT and
     * EX are applied only when present.
     */
    public static BreakPointModel parseBreakPointModelByString(String modelStr) {
        BreakPointModel model = null;
        try {
            JSONObject jsonObject = new JSONObject(modelStr);
            boolean isValidModel = true;
            // The instance comes from the flyweight pool rather than from new, so the invalid
            // branch below hands it back to the pool instead of dropping it.
            BreakPointModel breakPointModel = BreakPointFlyWeightManager.instance().getBreakPointModel();
            if (jsonObject.has(MODEL_ID_KEY)) {
                breakPointModel.setId(jsonObject.optString(MODEL_ID_KEY));
            } else {
                isValidModel = false;
            }
            if (jsonObject.has(MODEL_TOTALLENGTH_KEY)) {
                breakPointModel.setTotalLengthKey(jsonObject.optLong(MODEL_TOTALLENGTH_KEY));
            } else {
                isValidModel = false;
            }
            breakPointModel.setEtag(jsonObject.optString(MODEL_ETAG_KEY));
            if (jsonObject.has(MODEL_DESK_KEY)) {
                breakPointModel.setDesk(jsonObject.optString(MODEL_DESK_KEY));
            } else {
                isValidModel = false;
            }
            if (jsonObject.has(MODEL_ISSUPPORTBP_KEY)) {
                breakPointModel.setIsSupportBpKey(jsonObject.optBoolean(MODEL_ISSUPPORTBP_KEY));
            } else {
                isValidModel = false;
            }
            if (jsonObject.has(MODEL_FILENAME_KEY)) {
                breakPointModel.setFileName(jsonObject.optString(MODEL_FILENAME_KEY));
            } else {
                isValidModel = false;
            }
            if (jsonObject.has(MODEL_ABSOLUTEPATH_KEY)) {
                // getString, getLong and getInt throw JSONException on a value of the wrong type,
                // which ends parsing in the catch block with a null result, unlike the opt calls
                // above that fall back to defaults.
                breakPointModel.setSavePath(jsonObject.getString(MODEL_ABSOLUTEPATH_KEY));
            } else {
                isValidModel = false;
            }
            if (jsonObject.has(MODEL_POSITION_KEY)) {
                breakPointModel.setPosition(jsonObject.getLong(MODEL_POSITION_KEY));
            } else {
                isValidModel = false;
            }
            if (jsonObject.has(MODEL_STATUS_KEY)) {
                breakPointModel.setDownloadStatus(jsonObject.getInt(MODEL_STATUS_KEY));
            } else {
                isValidModel = false;
            }
            if (jsonObject.has(MODEL_LAST_MOIDFY_KEY)) {
                breakPointModel.setLastModify(jsonObject.getLong(MODEL_LAST_MOIDFY_KEY));
            }
            if (jsonObject.has(MODEL_CREAT_TIME_KEY)) {
                breakPointModel.setCreateTime(jsonObject.getLong(MODEL_CREAT_TIME_KEY));
            }
            if (jsonObject.has(MODEL_EXPIRE_KEY)) {
                breakPointModel.setExpire(jsonObject.getLong(MODEL_EXPIRE_KEY));
            }
            if (isValidModel) {
                model = breakPointModel;
            } else {
                BreakPointFlyWeightManager.instance().returnBreakPointModel(breakPointModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Writes every model field, the optional ones included, so the output carries every key the
     * parser above checks for. JSONObject.put leaves out a key whose value is null, so a model
     * with a null id, desk, file name or save path would not parse back.
     */
    public static String buildBreakPointModelByObject(BreakPointModel model) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(MODEL_ID_KEY, model.getId());
            jsonObject.put(MODEL_TOTALLENGTH_KEY, model.getTotalLength());
            jsonObject.put(MODEL_ETAG_KEY, model.getEtag());
            jsonObject.put(MODEL_DESK_KEY, model.getDesk());
            jsonObject.put(MODEL_ISSUPPORTBP_KEY, model.getIsSupportBpKey());
            jsonObject.put(MODEL_FILENAME_KEY, model.getFileName());
            jsonObject.put(MODEL_ABSOLUTEPATH_KEY, model.getSavePath());
            jsonObject.put(MODEL_POSITION_KEY, model.getPosition());
            jsonObject.put(MODEL_STATUS_KEY, model.getDownloadStatus());
            jsonObject.put(MODEL_LAST_MOIDFY_KEY, model.getLastModify());
            jsonObject.put(MODEL_CREAT_TIME_KEY, model.getCreateTime());
            jsonObject.put(MODEL_EXPIRE_KEY, model.getExpire());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
