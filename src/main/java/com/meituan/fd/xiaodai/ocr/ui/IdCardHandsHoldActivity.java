/*
 * Screen for the hand-held ID photo. It builds its title from the name stored in the shared OCR
 * record, shows a sample picture, and starts PeopleCaptureActivity for a result. A RESULT_OK with
 * request code 99 restarts IdCardDemoActivity with goH5 true, which makes that screen finish with
 * RESULT_OK, and then this screen closes.
 */
package com.meituan.fd.xiaodai.ocr.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.fd.xiaodai.ocr.OcrRecordManager;
import com.meituan.fd.xiaodai.ocr.model.OCRRecord;
import com.meituan.fd.xiaodai.ocr.ui.idcard.IdCardTipBaseActivity;
import com.meituan.fd.xiaodai.ocr.utils.ImageLoader2;

public class IdCardHandsHoldActivity extends IdCardTipBaseActivity {

    static {
        b.a("05b121c28116b840cec093fc245806b8");
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an instance already on the stack instead of stacking a
     * second one.
     */
    public static void startActivity(Activity context) {
        Intent intent = new Intent(context, IdCardHandsHoldActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The titles are set before super.onCreate runs.
        parseParams();
        super.onCreate(savedInstanceState);
        final ImageView imageView = (ImageView) findViewById(R.id.img_one);
        findViewById(R.id.start_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(IdCardHandsHoldActivity.this, PeopleCaptureActivity.class);
                startActivityForResult(intent, 11);
                startTakePhotoStat();
            }
        });
        // The load is posted so the measured size is known; the picture is decoded at half of it.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                ImageLoader2.loadSampledImageWithConfig(imageView, R.mipmap.xiaodai_ocr_id_card_hands_hold, imageView.getMeasuredWidth() / 2, imageView.getMeasuredHeight() / 2, Bitmap.Config.ARGB_8888);
            }
        });
    }

    private void parseParams() {
        OCRRecord ocrRecord = OcrRecordManager.getInstance().getRecord();
        text1 = "拍摄手持身份证照片";
        text2 = "请按照示例图拍摄，保持身份证信息清晰可见";
        // The name was written by IdCardDemoActivity.parseParams; an empty name keeps the generic
        // title without the %1$s placeholder.
        userIdCardName = ocrRecord.userInitDatafdName;
        if (!TextUtils.isEmpty(userIdCardName)) {
            text1 = "拍摄 %1$s 手持身份证照片";
        }
    }

    @Override
    protected int getLayoutId() {
        return b.a(R.layout.xiaodai_ocr_activity_id_card_hands_hold);
    }

    /**
     * Only request code 99 with RESULT_OK is handled; any other result leaves this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 99) {
                IdCardDemoActivity.startActivity(this, null, true);
                finish();
            }
        }
    }
}
