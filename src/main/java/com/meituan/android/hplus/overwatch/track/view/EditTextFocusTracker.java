/*
 * Shared focus listener that records action 6 each time an EditText it is attached to loses focus;
 * gaining focus and non-EditText views are ignored.
 */
package com.meituan.android.hplus.overwatch.track.view;

import android.view.View;
import android.widget.EditText;

import com.meituan.android.hplus.overwatch.track.action.Recorder;

public final class EditTextFocusTracker implements View.OnFocusChangeListener {

    private static EditTextFocusTracker instance;

    static {
        com.meituan.android.paladin.b.a("38d2bf18b61371ca9c722ad110201644");
    }

    private EditTextFocusTracker() {
    }

    /**
     * Lazily creates the one instance on first call; after that every caller gets the same
     * listener object.
     */
    public static EditTextFocusTracker getInstance() {
        if (instance == null) {
            synchronized (ViewTreeWalker.class) {
                if (instance == null) {
                    instance = new EditTextFocusTracker();
                }
            }
        }
        return instance;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // An EditText losing focus marks the end of an edit
        if (v instanceof EditText && !hasFocus) {
            Recorder.recordAction(v, 6);
        }
    }
}
