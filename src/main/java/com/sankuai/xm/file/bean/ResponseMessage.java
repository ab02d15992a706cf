/*
 * Holds the text that a server reply carries under its "message" key. It is empty until loaded.
 */
package com.sankuai.xm.file.bean;

import org.json.JSONObject;

public class ResponseMessage {
    private String message = "";  // 消息内容

    static {
        com.meituan.android.paladin.b.a("a1ec884ca5fe33d92b03ebfa694d0109");
    }

    public String getMessage() {
        return message;
    }

    /**
     * A null object keeps the previous message. An object without the key sets it to an empty
     * string.
     */
    public void loadFromJson(JSONObject object) {
        if (object == null) {
            return;
        }
        message = object.optString("message");
    }
}
