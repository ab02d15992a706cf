/*
 * Intro screen for the ID-card capture flow. It copies the user's name, ID number and needHold
 * flag from the launch URI into the shared OCR record, shows a sample photo, and opens
 * IdCardCaptureActivity when start_capture is tapped. If the record already holds a name, a
 * matching ID number and both photo URLs, it goes straight to IdCardHandsHoldActivity; otherwise
 * it clears the record. Later screens bring it back through startActivity with CLEAR_TOP and
 * SINGLE_TOP. When that intent has goH5 true, onNewIntent finishes it with RESULT_OK.
 */
package com.meituan.fd.xiaodai.ocr.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.fd.xiaodai.base.utils.ErrorLogger;
import com.meituan.fd.xiaodai.ocr.OcrRecordManager;
import com.meituan.fd.xiaodai.ocr.model.OCRRecord;
import com.meituan.fd.xiaodai.ocr.ui.idcard.IdCardTipBaseActivity;
import com.meituan.fd.xiaodai.ocr.utils.ImageLoader2;

import org.json.JSONException;
import org.json.JSONObject;

public class IdCardDemoActivity extends IdCardTipBaseActivity {

    /**
     * ID number from the userIdCard query parameter; it stays null when absent, which forces the
     * first-visit path in onCreate.
     */
    String idCardNum;

    static {
        b.a("a16c49f25ac8874044a4a667be85ec03");
    }

    /**
     * With CLEAR_TOP and SINGLE_TOP, an instance already on the stack gets this intent in
     * onNewIntent, which reads goH5 and returns the whole intent as its result.
     */
    public static void startActivity(Activity context, String resultData, boolean goH5) {
        Intent intent = new Intent(context, IdCardDemoActivity.class);
        intent.putExtra("resultData", resultData);
        intent.putExtra("goH5", goH5);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // parseParams runs before super.onCreate so that text1, text2 and the name are already set
        // when the base onCreate runs.
        parseParams();
        super.onCreate(savedInstanceState);
        final ImageView imageView = (ImageView) findViewById(R.id.img_one);

        // The load is posted so the view has been measured; the sample is decoded at half the
        // measured size.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                ImageLoader2.loadSampledImageWithConfig(imageView, R.mipmap.xiaodai_ocr_id_card_demo_one, imageView.getMeasuredWidth() / 2, imageView.getMeasuredHeight() / 2, Bitmap.Config.ARGB_8888);
            }
        });

        OCRRecord ocrRecord = OcrRecordManager.getInstance().getRecord();
        String fdName = ocrRecord.fdName;
        String fdIdCard = ocrRecord.fdIdCard;
        String fdIdCardFrontPhotoUrl = ocrRecord.fdIdCardFrontPhotoUrl;
        String fdIdCardBackPhotoUrl = ocrRecord.fdIdCardBackPhotoUrl;

        // Any empty field, or a stored ID number that differs from the one passed in, counts as a
        // first visit.
        if (TextUtils.isEmpty(idCardNum) || TextUtils.isEmpty(fdName) || TextUtils.isEmpty(fdIdCard) ||
                TextUtils.isEmpty(fdIdCardFrontPhotoUrl) || TextUtils.isEmpty(fdIdCardBackPhotoUrl) ||
                !idCardNum.equals(fdIdCard)) {
            // 首次进入
            ocrRecord.clear();
        } else {
            // 二次进入
            startActivity(new Intent(this, IdCardHandsHoldActivity.class));
        }
    }

    private void parseParams() {
        // needHold stays true when there is no URI. With a URI, a missing value or anything other
        // than "true" in any case gives false, because Boolean.valueOf accepts only that word.
        boolean needHold = true;
        Uri uri = getIntent().getData();
        if (uri != null) {
            String name = uri.getQueryParameter("userName");
            if (name != null && !name.isEmpty()) {
                userIdCardName = name;
            }
            String idCard = uri.getQueryParameter("userIdCard");
            if (idCard != null && !idCard.isEmpty()) {
                idCardNum = idCard;
            }
            String needHold2 = uri.getQueryParameter("needHold");
            needHold = Boolean.valueOf(needHold2);
        }
        // The literal string "null" is treated like a missing name, so the generic title is used.
        if (userIdCardName != null && !userIdCardName.isEmpty() && !"null".equals(userIdCardName)) {
            text1 = "拍摄 %1$s 身份证原件";
        } else {
            text1 = "拍摄示范";
        }
        text2 = "请保持照片中的边框完整，字迹清晰，亮度均匀";
        // The values go into the shared record so IdCardHandsHoldActivity can read the name later.
        OCRRecord ocrRecord = OcrRecordManager.getInstance().getRecord();
        ocrRecord.userInitDatafdName = userIdCardName;
        ocrRecord.userInitDatafdIdCard = idCardNum;
        ocrRecord.userInitDataneedHold = needHold;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.start_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(IdCardDemoActivity.this, IdCardCaptureActivity.class);
                startActivity(intent);
                startTakePhotoStat();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // IdCardHandsHoldActivity sends goH5 true after its capture; the capture screen's leave
        // path sends false, which leaves this screen open.
        boolean goH5 = intent.getBooleanExtra("goH5", false);
        if (goH5) {
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Leaving needs no confirmation here.
     */
    @Override
    protected void backDialog() {
        finish();
    }

    /**
     * Reports a cancel with resultData set to {"result":false}; if the JSON put throws, the error
     * is logged and the screen still finishes.
     */
    @Override
    public void onBackPressed() {
        goBackStat();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", false);
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorLogger.logException(getClass(), e);
        }
        Intent intent1 = new Intent();
        intent1.putExtra("resultData", jsonObject.toString());
        setResult(Activity.RESULT_CANCELED, intent1);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return b.a(R.layout.xiaodai_ocr_activity_id_card_demo);
    }
}
