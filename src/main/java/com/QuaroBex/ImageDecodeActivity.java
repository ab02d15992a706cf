/*
 * Shows a QR code image and decodes it on tap, either from the bitmap on screen, from a photo
 * picked from the gallery, or from a URL typed into a text field. Each decode request passes its
 * source and the shared handler to QRCodeDecodeThread and opens a progress dialog. The handler
 * expects a String result in msg.obj. It closes the dialog, shows a toast with the result, and
 * opens the result as an intent.
 */
package com.QuaroBex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dianping.base.app.NovaActivity;
import com.dianping.photo.ShopImageData;
import com.dianping.utils.DSLog;
import com.dianping.utils.PXUtils;
import com.google.zxing.client.android.R;

import java.util.ArrayList;

public class ImageDecodeActivity extends NovaActivity implements View.OnClickListener {
    /**
     * Its tag holds the picked photo's file path once one is chosen, so later taps decode the
     * original file instead of the downscaled preview shown here.
     */
    ImageView qrcodeIv;
    EditText etNetUrl;
    Button chooseImageIv;
    Button testNetImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_decode);
        etNetUrl = (EditText) findViewById(R.id.et_image_url);

        qrcodeIv = (ImageView) findViewById(R.id.qrcode);
        chooseImageIv = (Button) findViewById(R.id.choose_image);
        qrcodeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.code));
        qrcodeIv.setOnClickListener(this);
        chooseImageIv.setOnClickListener(this);
        testNetImage = (Button) findViewById(R.id.btn_image_url);
        testNetImage.setOnClickListener(this);
    }

    /**
     * Created during construction with the no-argument constructor, so it is bound to the creating
     * thread's looper, which is the main thread. A null or empty result only shows the toast and
     * opens nothing.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            dismissDialog();
            String result = (String) msg.obj;
            Toast.makeText(ImageDecodeActivity.this, "扫描结果为:" + result, Toast.LENGTH_SHORT).show();
            if (!TextUtils.isEmpty(result)){
                try {
                    Intent intent = new Intent();
                    if (result.startsWith("http") || result.startsWith("https")) {
                        intent.setData(Uri.parse("dpmer://web"));
                        intent.putExtra("url", result);
                    } else {
                        intent.setData(Uri.parse(result));
                    }
                    startActivity(intent);
                } catch (Exception e) {
                    DSLog.e(e.toString());
                }
            }
        }
    };

    /**
     * Assumes the image view holds a BitmapDrawable, which setImageBitmap in onCreate and
     * onActivityResult provides.
     */
    private Bitmap getBitmap(){
        BitmapDrawable d = ((BitmapDrawable)qrcodeIv.getDrawable());
        return d.getBitmap();
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        if (v == qrcodeIv){
            if (qrcodeIv.getTag() != null){
                new QRCodeDecodeThread((String)qrcodeIv.getTag(), handler);
            }else {
                new QRCodeDecodeThread(getBitmap(), handler);
            }
            showProgressDialog("正在解析二维码，请稍候...");

        }else if (v == chooseImageIv){
            // Asks the gallery route for a single photo; the picked list comes back through
            // onActivityResult with request code 0.
            Uri.Builder builder = Uri.parse("jla://uploadphotogalleryalbumpicture").buildUpon();
            Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
            intent.putExtra("MaxNum", 1);
            startActivityForResult(intent, 0);
        }else if (v == testNetImage){
            // The trimmed text is passed as-is, so an empty field still starts a decode.
            String url = etNetUrl.getText().toString().trim();
            new QRCodeDecodeThread(url, handler);
            showProgressDialog("正在解析二维码，请稍候...");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Neither the request code nor the result code is checked; any returned intent with an
        // arrayPhotos list of at least one entry starts a decode of its first photo.
        if (data != null) {
            ArrayList<ShopImageData> arrayList = data.getParcelableArrayListExtra("arrayPhotos");
            if (arrayList != null) {
                if (arrayList.size() >= 1) {
                    new QRCodeDecodeThread(arrayList.get(0).oriPath, handler);
                    showProgressDialog("正在解析二维码，请稍候...");
                    qrcodeIv.setImageBitmap(preProcessingBitmap(arrayList.get(0).oriPath));
                    qrcodeIv.setTag(arrayList.get(0).oriPath);
                }
            }
        }
    }

    /**
     * Decodes in two passes. The first reads only the image size, and the second decodes with a
     * power-of-two sample so the preview is about 200dp square or larger.
     */
    private Bitmap preProcessingBitmap(String imagePath){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inSampleSize = calculateInSampleSize(options,PXUtils.dip2px(this, 200), PXUtils.dip2px(this, 200));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);

    }

    /**
     * Doubles the sample while both halved dimensions divided by it still exceed the target. For
     * example, 4000x3000 with a 400x400 target gives halves 2000x1500: 1→2→4, then 1500/4=375
     * stops it, so 4 is returned, which decodes to 1000x750.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

}
