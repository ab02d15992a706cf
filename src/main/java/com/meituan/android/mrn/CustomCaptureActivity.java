/*
 * Barcode capture screen that accepts decoded text only when it parses as a URI whose lower-cased
 * scheme is one of five allowed ones, and returns it to the caller under "result_url" with
 * RESULT_OK. Any other text shows an error dialog, and dismissing it restarts the camera preview
 * so scanning goes on. A camera failure shows a dialog that closes the screen. Back, on key-up,
 * finishes with result code 0.
 */
package com.meituan.android.mrn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import com.google.zxing.client.android.CaptureActivity;

import java.util.Arrays;
import java.util.List;

public class CustomCaptureActivity extends CaptureActivity {

    protected void handleDecodeResult(String rawResult) {
        List<String> limitedSchemes = Arrays.asList("http", "https", "imeituan", "meituanpayment", "dianping");
        boolean validSchema = false;

        if (!TextUtils.isEmpty(rawResult)) {
            Uri uri = Uri.parse(rawResult);
            if (uri.getScheme() != null) {
                if (limitedSchemes != null && limitedSchemes.contains(uri.getScheme().toLowerCase())) {
                    validSchema = true;
                }
            }
        }

        if (!validSchema) {
            showErrorDialog();
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("result_url", rawResult);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            this.finish();
        }
    }

    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CustomCaptureActivity.this);
        builder.setMessage("认证错误");
        builder.setPositiveButton(R.string.mrn_dialog_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Button and cancel both restart the preview after 10 ms, so dismissing the dialog
                // either way resumes scanning.
                CustomCaptureActivity.this.restartPreviewAfterDelay(10L);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                CustomCaptureActivity.this.restartPreviewAfterDelay(10L);
            }
        });
        builder.show();
    }


    protected void handleOpenCameraException() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CustomCaptureActivity.this);
        builder.setMessage("");
        builder.setPositiveButton(R.string.mrn_dialog_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CustomCaptureActivity.this.finish();
            }
        });
        // Not cancelable, so the only way out is the button, which finishes the activity.
        builder.setCancelable(false);
        builder.show();
    }


    /**
     * 不显示标题栏
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, since window features can only be requested before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setResult(0);
                finish();
                return true;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

}
