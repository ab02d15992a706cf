package com.meituan.android.common.holmes;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The diagnosis task the Holmes server handed out (through the QR code's url): which ids watch
 * which request URLs, and where what they collect is reported. A task reads
 * {"enabled": true, "reportUrl": "...", "commands": [{"id": "...", "url": "..."}, ...]}; a
 * command watches every request whose URL starts with its url.
 */
public final class CommandManager {

    /** Watched URL -> the ids of the commands watching it. */
    private static final Map<String, Set<String>> sIdsByUrl = new LinkedHashMap<>();

    private CommandManager() {
    }

    /** Takes a new task: it replaces the commands and report address of the one before. */
    public static synchronized void parse(String json) throws JSONException {
        JSONObject task = new JSONObject(json);
        sIdsByUrl.clear();
        Reporter.setReportUrl(task.optString("reportUrl", null));
        JSONArray commands = task.optJSONArray("commands");
        if (commands == null) {
            return;
        }
        for (int i = 0; i < commands.length(); i++) {
            JSONObject command = commands.optJSONObject(i);
            if (command == null) {
                continue;
            }
            String id = command.optString("id");
            String url = command.optString("url");
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(url)) {
                continue;
            }
            Set<String> ids = sIdsByUrl.get(url);
            if (ids == null) {
                ids = new HashSet<>();
                sIdsByUrl.put(url, ids);
            }
            ids.add(id);
        }
    }

    /** The ids watching this request URL, or null when none does. */
    public static synchronized Set<String> getIdsByUrl(String url) {
        if (url == null) {
            return null;
        }
        Set<String> found = null;
        for (Map.Entry<String, Set<String>> entry : sIdsByUrl.entrySet()) {
            if (url.startsWith(entry.getKey())) {
                if (found == null) {
                    found = new HashSet<>();
                }
                found.addAll(entry.getValue());
            }
        }
        return found == null ? null : Collections.unmodifiableSet(found);
    }
}
