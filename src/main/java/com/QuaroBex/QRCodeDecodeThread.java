package com.QuaroBex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.net.URL;

/**
 * Decodes the QR code in a picture on a thread of its own: the picture is given, or read from a
 * file path, or fetched from an http(s) address. The handler gets one message whose obj is the
 * code's text, or null when there is no picture or no code in it.
 */
public class QRCodeDecodeThread extends Thread {

    private final String source;
    private final Bitmap bitmap;
    private final Handler handler;

    public QRCodeDecodeThread(String source, Handler handler) {
        this(source, null, handler);
    }

    public QRCodeDecodeThread(Bitmap bitmap, Handler handler) {
        this(null, bitmap, handler);
    }

    private QRCodeDecodeThread(String source, Bitmap bitmap, Handler handler) {
        this.source = source;
        this.bitmap = bitmap;
        this.handler = handler;
        start();
    }

    @Override
    public void run() {
        String text = null;
        try {
            Bitmap picture = bitmap != null ? bitmap : load(source);
            if (picture != null) {
                int width = picture.getWidth();
                int height = picture.getHeight();
                int[] pixels = new int[width * height];
                picture.getPixels(pixels, 0, width, 0, 0, width, height);
                BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
                text = new MultiFormatReader().decode(binary).getText();
            }
        } catch (Exception e) {
            text = null;
        }
        Message message = handler.obtainMessage();
        message.obj = text;
        handler.sendMessage(message);
    }

    private static Bitmap load(String source) throws Exception {
        if (source == null || source.length() == 0) {
            return null;
        }
        if (source.startsWith("http://") || source.startsWith("https://")) {
            InputStream in = new URL(source).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        }
        return BitmapFactory.decodeFile(source);
    }
}
