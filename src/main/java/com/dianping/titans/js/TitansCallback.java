package com.dianping.titans.js;

import android.content.Intent;

/**
 * A bridge call's answer channel (JsCallback) for handlers that also wait for a screen's result.
 */
public interface TitansCallback<T> extends JsCallback<T> {

    /** Told the result of a screen the handler started for its call. */
    interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
