// Stand-in for the capture screen of the maker's ZXing client library (not served): the scan screen on
// BaseCaptureActivity, handing the text of each decoded code to handleDecodeResult(String); by default the screen
// ends with that text as its result (extra "SCAN_RESULT").
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.Result;

public class CaptureActivity extends BaseCaptureActivity {

    @Override
    protected void handleDecodeResult(Result result) {
        handleDecodeResult(result == null ? null : result.getText());
    }

    protected void handleDecodeResult(String rawResult) {
        setResult(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", rawResult));
        finish();
    }
}
