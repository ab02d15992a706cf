/*
 * Converts a BreakPointInfo to and from a JSON object with short keys. serialize writes all twelve
 * fields. deserialize fills a pooled instance and returns it only when the eight required keys I,
 * L, D, S, F, A, p and ST are present; otherwise it returns the instance to BreakPointPool and
 * yields null. Malformed JSON also yields null, while E, LM, CT and EX are optional.
 */
package com.dianping.starman.breakpoint;

import org.json.JSONException;
import org.json.JSONObject;

public class BreakPointSerializer {

    static {
        com.meituan.android.paladin.b.a("315e7ffdf29d7b66181dd3397d85687a");
    }

    public static String serialize(BreakPointInfo data) {
        JSONObject jo = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a null id, eTag, checksum, name or path
            // is absent from the output; a missing I, D, F or A then makes deserialize reject the
            // record.
            jo.put("I", data.getTaskId());
            jo.put("L", data.getTotalLength());
            jo.put("E", data.getETag());
            jo.put("D", data.getChecksum());
            jo.put("S", data.isSupportsRange());
            jo.put("F", data.getFileName());
            jo.put("A", data.getSavePath());
            jo.put("p", data.getDownloadedLength());
            jo.put("ST", data.getStatus());
            jo.put("LM", data.getLastModified());
            jo.put("CT", data.getCreateTime());
            jo.put("EX", data.getExpireTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo.toString();
    }

    public static BreakPointInfo deserialize(String data) {
        try {
            JSONObject jo = new JSONObject(data);
            BreakPointInfo breakPointInfo = BreakPointPool.getInstance().acquire();
            // ret records whether every required key was found; all fields are still read after
            // one is missing.
            boolean ret = true;
            if (jo.has("I")) {
                breakPointInfo.setTaskId(jo.optString("I"));
            } else {
                ret = false;
            }
            if (jo.has("L")) {
                breakPointInfo.setTotalLength(jo.optLong("L"));
            } else {
                ret = false;
            }
            // E is read unconditionally; optString gives an empty string rather than null when the
            // key is absent.
            breakPointInfo.setETag(jo.optString("E"));
            if (jo.has("D")) {
                breakPointInfo.setChecksum(jo.optString("D"));
            } else {
                ret = false;
            }
            if (jo.has("S")) {
                breakPointInfo.setSupportsRange(jo.optBoolean("S"));
            } else {
                ret = false;
            }
            if (jo.has("F")) {
                breakPointInfo.setFileName(jo.optString("F"));
            } else {
                ret = false;
            }
            if (jo.has("A")) {
                breakPointInfo.setSavePath(jo.getString("A"));
            } else {
                ret = false;
            }
            if (jo.has("p")) {
                // getLong and getInt throw JSONException if the value cannot be read as a number,
                // which skips straight to the null return.
                breakPointInfo.setDownloadedLength(jo.getLong("p"));
            } else {
                ret = false;
            }
            if (jo.has("ST")) {
                breakPointInfo.setStatus(jo.getInt("ST"));
            } else {
                ret = false;
            }
            // Missing LM, CT or EX leave the cleared zeros of the pooled object; to isExpired that
            // means no creation time, so the record never expires.
            if (jo.has("LM")) {
                breakPointInfo.setLastModified(jo.getLong("LM"));
            }
            if (jo.has("CT")) {
                breakPointInfo.setCreateTime(jo.getLong("CT"));
            }
            if (jo.has("EX")) {
                breakPointInfo.setExpireTime(jo.getLong("EX"));
            }

            if (ret) {
                return breakPointInfo;
            } else {
                // Rejected records go back to the pool instead of being returned half-filled.
                BreakPointPool.getInstance().release(breakPointInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

}
