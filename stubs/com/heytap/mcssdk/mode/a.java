package com.heytap.mcssdk.mode;

/**
 * Stands in for the OPPO (HeyTap) push SDK: a pass-through message and its content.
 */
public class a {

    private final String content;

    public a(String content) {
        this.content = content;
    }

    public String a() {
        return content;
    }
}
