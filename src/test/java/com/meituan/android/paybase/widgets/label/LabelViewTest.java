/*
 * Checks that a LabelView given a second label, as a reused list row would be, drops the first
 * one: after two setLabel calls with style 1 it must hold exactly one child, and that child's
 * content text must be the second label's.
 */
package com.meituan.android.paybase.widgets.label;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meituan.android.paybase.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A label view bound again, as a recycled list row is, shows only the new label.
 */
@RunWith(RobolectricTestRunner.class)
public class LabelViewTest {

    @Test
    public void bindingAgainReplacesTheOldLabel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LabelView view = new LabelView(activity);
        view.setLabel(new Gson().fromJson("{\"style\":1,\"content\":\"New\"}", Label.class));
        view.setLabel(new Gson().fromJson("{\"style\":1,\"content\":\"Hot\"}", Label.class));
        // There must be one child, not two, so each setLabel has to replace the previous label's
        // view rather than add beside it.
        assertEquals(1, view.getChildCount());
        assertEquals("Hot", ((TextView) view.findViewById(R.id.content)).getText().toString());
    }
}
