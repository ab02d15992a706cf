/*
 * Decodes an image addressed by a content URI string, through the ContentResolver held by
 * IMBaseEnvironment. The string is parsed once in the constructor. Every read opens a fresh stream
 * or file descriptor on that Uri and closes it in a finally block, so no handle outlives a call.
 * Failures in bounds, decode and raw reads set ERROR_CODE_CONTENT_DECODE_ERROR and return the
 * untouched options or null instead of throwing, and type sniffing falls back to UNKNOWN.
 */
package com.dianping.imagemanager.imagedecode;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.dianping.imagemanager.base.IMBaseEnvironment;
import com.dianping.imagemanager.utils.BitmapUtils;
import com.dianping.imagemanager.utils.ImageTypeHelper;
import com.meituan.android.paladin.b;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * @description 来源于文件描述的解码
 */
public class FileDescriptorDecodeTask extends DecodeTask {

    public Uri rawUri;
    public String rawPath;

    static {
        b.a("c533ce5bdc53287e92f739b8d95a5120");
    }

    public FileDescriptorDecodeTask(String rawPath) {
        this.rawPath = rawPath;
        // Uri.parse does not validate the string, so a bad path is not caught here; it fails
        // later, when the resolver cannot open it.
        this.rawUri = this.rawPath != null ? Uri.parse(rawPath) : null;
        dataType = DATA_TYPE_FILE_DESCRIPTOR;
    }

    @Override
    public boolean isValidTarget() {

        // The checks run in order: a null or empty path reports ERROR_CODE_EMPTY_TARGET, and a
        // missing resolver reports ERROR_CODE_CONTENT_DECODE_ERROR.
        if (TextUtils.isEmpty(rawPath)) {
            errorCode = ERROR_CODE_EMPTY_TARGET;
            return false;
        }

        if (rawUri == null) {
            errorCode = ERROR_CODE_FILE_NOT_EXIST;
            return false;
        }

        // The later methods call getContentResolver without a null check, so they depend on this
        // test having passed.
        if (getContentResolver() == null) {
            errorCode = ERROR_CODE_CONTENT_DECODE_ERROR;
            return false;
        }

        return true;
    }

    @Override
    protected ImageTypeHelper.ImageType getImageTypeInternal() {

        // Starts as UNKNOWN, so a failure to open or sniff the stream still yields a type.
        // DecodeTask stores that result, so a failed sniff is not retried.
        ImageTypeHelper.ImageType type = ImageTypeHelper.ImageType.UNKNOWN;
        InputStream inputStream = null;

        try {
            inputStream = getContentResolver().openInputStream(rawUri);
            type = ImageTypeHelper.getImageType(inputStream);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return type;
    }

    @Override
    public BitmapFactory.Options getOptionsForJustDecodeBounds() {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;

        ParcelFileDescriptor parcelFileDescriptor = null;

        try {
            // A null descriptor skips the decode and leaves errorCode unchanged, so the options
            // come back without bounds. An exception sets ERROR_CODE_CONTENT_DECODE_ERROR.
            parcelFileDescriptor = getContentResolver().openFileDescriptor(rawUri, "r");

            if (parcelFileDescriptor != null) {
                BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, bitmapOptions);
            }
        } catch (Exception e) {
            errorCode = ERROR_CODE_CONTENT_DECODE_ERROR;
            e.printStackTrace();
        } finally {
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmapOptions;
    }

    @Override
    public Bitmap decodeBitmap(BitmapFactory.Options options) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        Bitmap bitmap = null;

        try {
            parcelFileDescriptor = getContentResolver().openFileDescriptor(rawUri, "r");

            if (parcelFileDescriptor != null) {
                // Returns null both when no descriptor opens and when BitmapFactory cannot decode
                // the data; only an exception sets errorCode.
                bitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);
            }
        } catch (Exception exception) {
            errorCode = ERROR_CODE_CONTENT_DECODE_ERROR;
            exception.printStackTrace();

        } finally {
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    @Override
    protected int readPictureDegreeInternal() {
        int degree = 0;

        // From Android N onward the rotation is read from an input stream; earlier versions pass
        // the file descriptor instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            InputStream inputStream = null;
            try {
                inputStream = getContentResolver().openInputStream(rawUri);
                if (inputStream != null) {
                    // Returning inside try still runs finally, so the stream is closed. Any
                    // exception or a null stream falls through to a result of 0.
                    return BitmapUtils.readPictureDegree(inputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {

            ParcelFileDescriptor parcelFileDescriptor = null;

            try {
                parcelFileDescriptor = getContentResolver().openFileDescriptor(rawUri, "r");
                if (parcelFileDescriptor != null) {
                    degree = BitmapUtils.readPictureDegree(parcelFileDescriptor.getFileDescriptor());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (parcelFileDescriptor != null) {
                    try {
                        parcelFileDescriptor.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return degree;
    }

    @Override
    public byte[] getRawData(boolean isGif) {
        byte[] bytes = null;

        int read;
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;

        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            // If the resolver returns a null stream, the read below throws NullPointerException.
            // That exception is caught, so the method returns null and sets
            // ERROR_CODE_CONTENT_DECODE_ERROR.
            inputStream = getContentResolver().openInputStream(rawUri);
            byte[] buffer = new byte[100];
            // Copies the content in chunks of at most 100 bytes until read returns -1 at end of
            // stream, or 0. A 250-byte source read in full chunks takes 100, 100 and 50.
            while ((read = inputStream.read(buffer, 0, buffer.length)) > 0) {
                byteArrayOutputStream.write(buffer, 0, read);
            }
            bytes = byteArrayOutputStream.toByteArray();
        } catch (Exception exception) {
            exception.printStackTrace();
            errorCode = ERROR_CODE_CONTENT_DECODE_ERROR;
        } finally {
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bytes;
    }

    /**
     * Read from IMBaseEnvironment on every call instead of being stored, so each method sees the
     * current resolver; being protected, it can be overridden by a subclass.
     */
    protected ContentResolver getContentResolver() {
        return IMBaseEnvironment.getInstance().contentResolver;
    }
}
