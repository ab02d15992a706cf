/*
 * Groups log lines under one transaction id so that a flow can be traced in Logan. The constructor
 * builds the id and writes a begin record. addEvent writes one JSON record per step, and end
 * writes a closing record. Each record carries its own tag and the same id, and all go through
 * Logan.w. end does not clear the id, so events added after end are still logged.
 */
package com.dianping.networklog;

import android.text.TextUtils;

import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将一段业务逻辑或者生命周期用作事务的分割，事务内包含有一个一个的事件序列，通过统一的事务id输出到Logan上，在后续的分析日志的过程中，
 * 就可以更容易的围绕这个事务id进行分析，对于某一个操作花了多少时间，也指某一段流程出现瓶颈点等的分析。
 *
 */
public class LoganTransaction {
    static {
        com.meituan.android.paladin.b.a("145f7fe7e24e7de90df3bd652a0a4d3f");
    }

    /** 事务ID **/
    private String transactionId = null;
    /** 事务描述 **/
    private String mKey = null;
    /**
     * Seeded with the current time. Used only to fill a part of the id with random digits when its
     * source string is too short.
     */
    private Random random;

    private static final String TRANSACTION_BEGIN = "[TRANSACTIONBEGIN]";
    private static final String TRANSACTION_END = "[TRANSACTIONEND]";
    private static final String TRANSACTION_EVENT = "[TRANSACTIONEVENT]";

    /** 相关Json的以下的key值 **/
    private static final String JSON_TRANSACTION_E = "e";//事件描述
    private static final String JSON_TRANSACTION_D = "d";//事件耗时
    private static final String JSON_TRANSACTION_F = "f";//事件内容

    /**
     * random must be set before generatorTransactionId runs, because that method may read it.
     * begin runs last so that the id and key are both ready.
     */
    public LoganTransaction(String key) {
        random = new Random(System.currentTimeMillis());
        transactionId = generatorTransactionId();
        this.mKey = key;
        begin();
    }

    private void begin() {
        String[] tags = {TRANSACTION_BEGIN};
        // The begin record is the id followed directly by the key, with no separator. A null key
        // is appended as the text "null".
        StringBuilder sb = new StringBuilder(transactionId);
        sb.append(mKey);

        if (!TextUtils.isEmpty(sb.toString())) {
            Logan.w(sb.toString(), 24, 1, tags);
        }
    }

    /**
     * The id is 11 characters: the first 4 hex characters of a dash-free UUID, then the first 7
     * digits of currentTimeMillis. For example, a UUID starting "3f2a" and a clock of
     * 1234567890123 give "3f2a1234567". Each part falls back to random decimal digits if its
     * source is too short.
     */
    private String generatorTransactionId() {
        String id = UUID.randomUUID().toString().replace("-", "");

        if (TextUtils.isEmpty(id) || id.length() < 4) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 4; i++){
                int r = random.nextInt(10);
                sb.append(r);
            }
            id = sb.toString();
        } else {
            id = id.substring(0, 4);
        }

        String ids = "" + System.currentTimeMillis();
        if (ids.length() >= 7) {
            StringBuilder sb = new StringBuilder();
            sb.append(ids);
            ids = sb.substring(0, 7);
        } else {
            StringBuilder sb = null;
            for (int i = 0; i < 7; i++) {
                if (sb == null) {
                    sb = new StringBuilder();
                }
                int r = random.nextInt(10);
                sb.append(r);
            }
            ids = sb.toString();
        }

        StringBuilder result = new StringBuilder(id);
        result.append(ids);

        return result.toString();
    }


    /**
     *
     * @param eventName 事件名称
     * @param eventTime 该事件的耗时
     * @param mapParams 相关的参数
     */
    public void addEvent(String eventName, final int eventTime, final Map<String, String> mapParams) {
        if (!TextUtils.isEmpty(eventName) && !TextUtils.isEmpty(transactionId)) {
            final String tid = transactionId;//防止在组装json串的过程被修改值
            JSONObject jsonObject = null;
            // Entries with an empty key or value are skipped. If every entry is skipped, "f" still
            // holds an empty object; a null or empty map leaves "f" out.
            if (mapParams != null && !mapParams.isEmpty()) {
                jsonObject = new JSONObject();
                for (Map.Entry<String, String> entry : mapParams.entrySet()) {
                    final String key = entry.getKey();
                    final String value = entry.getValue();
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        try {
                            jsonObject.put(key, value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            JSONObject finalJson = new JSONObject();
            try {
                finalJson.put(JSON_TRANSACTION_E, eventName);
                finalJson.put(JSON_TRANSACTION_D, eventTime);
                if (jsonObject != null) {
                    finalJson.put(JSON_TRANSACTION_F, jsonObject);
                }

                String[] tags = {TRANSACTION_EVENT};

                // The record is keyed by the id, e.g.
                // {"<id>":{"e":"load","d":120,"f":{"page":"home"}}}. Nothing is written when
                // eventName is empty.
                JSONObject topJson = new JSONObject();
                topJson.put(tid, finalJson);
                Logan.w(topJson.toString(), 24, 1, tags);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void end() {
        String [] tags = {TRANSACTION_END};
        if (!TextUtils.isEmpty(transactionId)) {
            // Writes only the bare id with the end tag, so the end record matches its begin record
            // by id.
            Logan.w(transactionId, 24, 1, tags);
        }
    }
}
