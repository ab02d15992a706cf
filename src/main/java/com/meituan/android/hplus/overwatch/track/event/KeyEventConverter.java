/*
 * Turns an Android KeyEvent into a small KeyEventData snapshot and, if asked, into its JSON text
 * through the shared Gson wrapper in JsonUtil2.
 */
package com.meituan.android.hplus.overwatch.track.event;

import android.view.KeyEvent;

import com.meituan.android.hplus.overwatch.track.util.JsonUtil2;

public final class KeyEventConverter {
    static {
        com.meituan.android.paladin.b.a("b185a8249b0ddd3e818a3fc32b39f9a2");
    }

    private KeyEventConverter() {
    }

    /**
     * Only the down time and key code are copied; a null event throws NullPointerException.
     */
    public static KeyEventData toKeyEventData(KeyEvent event) {
        KeyEventData data = new KeyEventData();
        data.downTime = event.getDownTime();
        data.keyCode = event.getKeyCode();
        return data;
    }

    public static String toJsonString(KeyEvent event) {
        return JsonUtil2.toJson(toKeyEventData(event));
    }
}
