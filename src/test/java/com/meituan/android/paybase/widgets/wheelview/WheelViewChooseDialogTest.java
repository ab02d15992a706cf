/*
 * Builds a small WheelViewChooseDialog subclass that has only a left adapter of three month
 * strings. Shown on a Robolectric activity, the dialog must report one wheel, start the left wheel
 * on index 1 and hide the right wheel.
 */
package com.meituan.android.paybase.widgets.wheelview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.dianping.widget.wheel.WheelView;
import com.meituan.android.paybase.R;
import com.meituan.android.paybase.widgets.wheelview.adapter.WheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * A picker subclass made on a page opens as a one-wheel dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelViewChooseDialogTest {

    static class MonthDialog extends WheelViewChooseDialog<String> {
        MonthDialog(Context context) {
            super(context);
        }

        @Override
        protected WheelAdapter createRightAdapter() {
            // The test expects this null right adapter to go with WheelCount.one and a right wheel
            // whose visibility is GONE.
            return null;
        }

        @Override
        public WheelAdapter createLeftAdapter() {
            // The final argument, 1, is expected back as the left wheel's current item, so the
            // dialog opens on the second of the three entries.
            return new WheelAdapter<>(getContext(), Arrays.asList("1月", "2月", "3月"), 1);
        }
    }

    @Test
    public void aSubclassOpensWithOneWheel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MonthDialog dialog = new MonthDialog(activity);
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals(WheelViewChooseDialog.WheelCount.one, dialog.getWheelCount());
        assertEquals(1, ((WheelView) dialog.findViewById(R.id.wheel_left)).getCurrentItem());
        assertEquals(View.GONE, dialog.findViewById(R.id.wheel_right).getVisibility());
    }
}
