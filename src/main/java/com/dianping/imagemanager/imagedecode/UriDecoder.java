/*
 * Decodes an image behind an Android content URI. Each operation opens a new InputStream or
 * read-only ParcelFileDescriptor through the shared ContentResolver and closes it in a finally
 * block. Failures are printed, and the method returns a default: UNKNOWN, bounds with no size
 * filled, null, or 0. The bounds, pixel-decode and byte-read paths also set errorCode 9002.
 * isValid should pass first, because the other methods call getContentResolver() without a null
 * check.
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
import com.dianping.imagemanager.utils.ExifOrientation;
import com.dianping.imagemanager.utils.ImageTypeHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class UriDecoder extends ImageDecoder {
    static {
        com.meituan.android.paladin.b.a("c533ce5bdc53287e92f739b8d95a5120");
    }

    public String uriString;
    public Uri uri;

    public UriDecoder(String uriString) {
        this.uriString = uriString;
        // A null string leaves uri null, and isValid then stops at the empty-string check before
        // reaching the uri check.
        this.uri = this.uriString != null ? Uri.parse(this.uriString) : null;
        this.sourceType = 3;
    }

    @Override
    public boolean isValid() {
        // Checks run in order: an empty or null string gives 9000, a null uri gives 9001, and a
        // missing resolver gives 9002.
        if (TextUtils.isEmpty(uriString)) {
            errorCode = 9000;
            return false;
        } else if (uri == null) {
            errorCode = 9001;
            return false;
        } else if (getContentResolver() == null) {
            errorCode = 9002;
            return false;
        }
        return true;
    }

    @Override
    protected ImageTypeHelper.ImageType detectImageType() {
        // UNKNOWN is returned if the stream cannot be opened or detection throws, including a
        // NullPointerException from a null resolver.
        ImageTypeHelper.ImageType type = ImageTypeHelper.ImageType.UNKNOWN;
        InputStream stream = null;
        try {
            stream = getContentResolver().openInputStream(uri);
            type = ImageTypeHelper.getImageType(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return type;
    }

    @Override
    public BitmapFactory.Options decodeBounds() {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            // The descriptor is opened read-only; a null descriptor leaves bounds as created, with
            // no size filled in.
            parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFileDescriptor != null) {
                BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, bounds);
            }
        } catch (Exception e) {
            // Any failure, including a null resolver, sets 9002 and still returns the options
            // object.
            errorCode = 9002;
            e.printStackTrace();
        } finally {
            try {
                if (parcelFileDescriptor != null) {
                    parcelFileDescriptor.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return bounds;
    }

    @Override
    public Bitmap decodeBitmap(BitmapFactory.Options opts) {
        // Stays null when the descriptor is null or opening throws; decodeFileDescriptor itself
        // can also return null for data it cannot decode.
        Bitmap result = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFileDescriptor != null) {
                result = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, opts);
            }
        } catch (Exception e) {
            errorCode = 9002;
            e.printStackTrace();
        } finally {
            try {
                if (parcelFileDescriptor != null) {
                    parcelFileDescriptor.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected int readExifOrientation() {
        // 0 is returned when the orientation cannot be read.
        int orientations = 0;
        // On N (API 24) and later, EXIF is read from an InputStream; earlier versions read it from
        // the file descriptor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            InputStream inputStream = null;
            try {
                inputStream = getContentResolver().openInputStream(uri);
                if (inputStream != null) {
                    orientations = ExifOrientation.readOrientation(inputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        } else {
            ParcelFileDescriptor parcelFileDescriptor = null;
            try {
                parcelFileDescriptor =
                    getContentResolver().openFileDescriptor(uri, "r");
                if (parcelFileDescriptor != null) {
                    orientations = ExifOrientation.readOrientation(parcelFileDescriptor.getFileDescriptor());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (parcelFileDescriptor != null) {
                    try {
                        parcelFileDescriptor.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        return orientations;
    }

    @Override
    public byte[] getBytes(boolean format) {
        // Stays null on any failure, so CachedUriDecoder does not store it.
        byte[] result = null;
        ByteArrayOutputStream outputStream = null;
        InputStream stream =null;
        try {
            outputStream = new ByteArrayOutputStream();
            // If openInputStream returns null, the read below throws NullPointerException, which
            // the catch turns into 9002 and a null result.
            stream = getContentResolver().openInputStream(uri);
            // The loop copies in 100-byte chunks and ends when read returns -1. A 250-byte stream
            // is copied as 100, 100 and 50 bytes.
            byte[] buffer = new byte[100];
            int len;
            while ((len = stream.read(buffer, 0, 100)) > 0) {
                outputStream.write(buffer, 0, len);
            }
            result = outputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = 9002;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Taken from the shared IMBaseEnvironment on every call, so it may be null; isValid reports that as
     * 9002.
     */
    protected ContentResolver getContentResolver() {
        return IMBaseEnvironment.getInstance().contentResolver;
    }
}
