/*
 * Turns a Retrofit response body into a Bitmap by decoding its byte stream, then closes the
 * stream.
 */
package com.meituan.passport.converter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.IOException;
import java.io.InputStream;

public class BitmapConverter implements Converter {

    static {
        com.meituan.android.paladin.b.a("e81b8b0b0abc4254a5d8348b81e7aca8");
    }

    @Override
    public Object convert(Object object) throws IOException {
        return decode((ResponseBody) object);
    }

    /**
     * Returns null when BitmapFactory cannot decode the bytes. An IOException while closing is
     * ignored, so a decoded bitmap is still returned. An exception thrown before or during
     * decoding still propagates, after the stream is closed if it was obtained.
     */
    public Bitmap decode(ResponseBody responseBody) throws IOException {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = responseBody.source();
            bitmap = BitmapFactory.decodeStream(inputStream);
        }finally {
            if(inputStream != null){
                try{
                    inputStream.close();
                }catch (IOException e){}
            }
        }
        return bitmap;
    }
}
