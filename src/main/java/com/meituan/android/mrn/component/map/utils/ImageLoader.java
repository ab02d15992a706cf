/*
 * Loads an image named by a source string into a caller's Picasso Target, and offers a bitmap
 * scaling helper. loadImage sorts the string into one of three kinds: a local resource (a number
 * or a drawable name), an inline base64 data URI, or any other URI. creator then turns that into a
 * Picasso request, writing decoded bytes to a cache file first. Each load is wrapped in a Target
 * kept in a shared static set until Picasso reports success or failure. At that point the wrapper
 * is dropped and its cache file deleted.
 */
package com.meituan.android.mrn.component.map.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.meituan.android.paladin.PaladinResources;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageLoader {
    static {
        PaladinResources.register("683c1534b741fe75a472eec8ccbf49d5");
    }

    /**
     * Group 1 captures the base64 payload after the comma, e.g. "data:image/png;base64,XYZ=" gives
     * "XYZ=". find() lets the match start anywhere in the string.
     */
    private static final Pattern BASE64_PATTERN = Pattern.compile("data:image/[\\*a-z]+;base64,([a-zA-Z0-9\\+/=]+)");
    private Context mContext;
    /** Picasso keeps targets weakly, so pending ones are held here until they finish. */
    private static final Set<Target> PENDING_TARGETS = Collections.synchronizedSet(new HashSet<Target>());
    /** Cache file written by the last call to creator, or null. */
    private File mTempFile;

    private ImageLoader(Context context) {
        this.mContext = context;
    }

    /**
     * Each call makes a new loader, so the mTempFile handoff between creator and loadImage stays
     * within one instance.
     */
    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    /**
     * Returns silently when there is no context or src is empty. Otherwise the target hears back
     * only through Picasso, and gets no callback if an exception is caught below.
     */
    public void loadImage(String src, final Target target) {
        if (mContext == null) {
            return;
        }
        if (android.text.TextUtils.isEmpty(src)) {
            return;
        }

        try {
            Object obj;
            Uri uri = computeUri(src);
            // A string with no scheme, such as "123" or "ic_car", is treated as a resource id or a
            // drawable name.
            if (uri == null || android.text.TextUtils.isEmpty(uri.getScheme())) {
                obj = computeLocalResource(src);
            } else if (android.text.TextUtils.equals(uri.getScheme(), "data")) {
                Matcher matcher = BASE64_PATTERN.matcher(src);
                // When the data URI is not base64 in the pattern's form, the Uri itself goes to
                // Picasso instead of decoded bytes.
                if (matcher != null && matcher.find() && !android.text.TextUtils.isEmpty(matcher.group(1))) {
                    obj = Base64.decode(matcher.group(1), 0);
                } else {
                    obj = uri;
                }
            } else {
                obj = uri;
            }

            if (obj == null) {
                return;
            }
            RequestCreator request = creator(obj);
            // Takes the cache file creator just wrote and clears the field, so this wrapper
            // deletes exactly the file of its own request.
            final File tempFile = mTempFile;
            mTempFile = null;
            // Forwards each callback to the caller's target when there is one. Only the two final
            // callbacks release, since onPrepareLoad comes before the outcome is known.
            final Target wrapper = new Target() {

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    release(this, tempFile);
                    if (target != null) {
                        target.onBitmapLoaded(bitmap, loadedFrom);
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    release(this, tempFile);
                    if (target != null) {
                        target.onBitmapFailed(errorDrawable);
                    }
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    if (target != null) {
                        target.onPrepareLoad(placeHolderDrawable);
                    }
                }
            };
            // Added before into() so the strong reference already exists if Picasso delivers at
            // once, e.g. from its memory cache, and release can remove it.
            PENDING_TARGETS.add(wrapper);
            request.into(wrapper);
        } catch (Exception e) {
            // Parse, decode, file and Picasso errors all end here and are reported with "other".
            MRNLog.throwException(e, "other");
        }
    }

    /**
     * Called from both final callbacks. Removing the wrapper lets it be collected, and deleting
     * the file frees cache space once the load has finished either way.
     */
    private static void release(Target wrapper, File tempFile) {
        PENDING_TARGETS.remove(wrapper);
        if (tempFile != null) {
            tempFile.delete();
        }
    }

    /** Picasso's request for what loadImage resolved: a resource id, decoded bytes (through a cache file) or a Uri. */
    private RequestCreator creator(Object obj) throws IOException {
        Picasso picasso = Picasso.with(mContext);
        // Cleared first so a resource or Uri request leaves no stale file for loadImage to pick
        // up.
        mTempFile = null;
        if (obj instanceof Integer) {
            return picasso.load((Integer) obj);
        }
        if (obj instanceof byte[]) {
            File file = File.createTempFile("mrnmap", ".img", mContext.getCacheDir());
            file.deleteOnExit();
            mTempFile = file;
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write((byte[]) obj);
            }
            return picasso.load(file);
        }
        return picasso.load((Uri) obj);
    }

    /**
     * support local image name
     */
    private int computeLocalResource(String src) {
        // A numeric string is used directly as a resource id. Any other name is logged under
        // "param" and looked up among the app's drawables, which gives 0 when no drawable has that
        // name.
        if (android.text.TextUtils.isEmpty(src) || mContext == null) {
            return 0;
        }
        try {
            return Integer.parseInt(src);
        } catch (NumberFormatException e) {
            MRNLog.throwException(e, "param");
            synchronized (this) {
                return mContext.getResources().getIdentifier(src, "drawable", mContext.getPackageName());
            }
        }
    }

    private Uri computeUri(String src) {
        // Returns null when parsing throws, and loadImage treats null like a string with no
        // scheme.
        try {
            return Uri.parse(src);
        } catch (Exception e) {
            MRNLog.throwException(e, "param");
        }
        return null;
    }

    public static Bitmap scale(Bitmap oldBitmap, int width, int height) {
        // A width or height below zero keeps that dimension. The original bitmap comes back
        // unchanged when both are negative, when it has a zero side, or when the requested size
        // equals its own.
        if (oldBitmap == null) {
            return null;
        }
        if (height < 0 && width < 0) {
            return oldBitmap;
        }
        int oldWidth = oldBitmap.getWidth();
        int oldHeight = oldBitmap.getHeight();
        if (oldWidth == 0 || oldHeight == 0) {
            return oldBitmap;
        }
        if (oldWidth == width && oldHeight == height) {
            return oldBitmap;
        }
        int newWidth = width < 0 ? oldWidth : width;
        int newHeight = height < 0 ? oldHeight : height;
        if (oldWidth == newWidth && oldHeight == newHeight) {
            return oldBitmap;
        }
        // Example: a 200x100 bitmap with width 100 and height -1 gives factors 0.5 and 1.0,
        // producing a filtered 100x100 copy.
        float scaleWidth = ((float) newWidth) / oldWidth;
        float scaleHeight = ((float) newHeight) / oldHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(oldBitmap, 0, 0, oldWidth, oldHeight, matrix, true);
    }
}
