package com.meituan.android.mrn.utils;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The URI logging helpers take any link, including an opaque one such as a phone link.
 */
@RunWith(RobolectricTestRunner.class)
public class MRNIntentHelpTest {

    @Test
    public void anOpaquePhoneLinkLogsItsPartsWithoutThrowing() {
        ShadowLog.clear();
        MRNIntentHelp.logUri("tel:10086");
        MRNIntentHelp.logIntentDetail(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:10086")));
        assertEquals(2, ShadowLog.getLogsForTag("MRNIntentHelp").stream()
                .filter(item -> item.msg.equals("scheme: tel")).count());
    }
}
