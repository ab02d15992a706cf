package com.meituan.passport.country.phonecontroler;

import android.widget.EditText;

import com.meituan.android.aurora.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The mainland phone field: digits typed one at a time are grouped 3-4-4 as they come, and the
 * cursor steps over each separator, so typing goes on at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberFormatterTest {

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
    }

    @Test
    public void typedDigitsAreGroupedWithTheCursorAtTheEnd() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.addTextChangedListener(new PhoneNumberFormatter().createTextWatcher(field));

        for (char digit : "13812345678".toCharArray()) {
            field.getText().insert(field.getSelectionStart(), String.valueOf(digit));
        }

        assertEquals("138 1234 5678", field.getText().toString());
        assertEquals(13, field.getSelectionStart());
    }
}
