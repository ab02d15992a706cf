package com.dianping.video.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dianping.app.DPApplication;

import java.io.IOException;
import java.io.InputStream;

/**
 * The camera's colour filters by id, each a lookup table (see GPUImageLookupFilter) shown at full
 * intensity unless the caller says otherwise. The catalog of filters the app downloads is in no
 * file here: a filter is known when its table is among the app's assets, as filter/ID.png.
 */
public class FilterManager {
    private static final String ASSET_FOLDER = "filter/";
    private static final FilterManager INSTANCE = new FilterManager();

    public static FilterManager getInstance() {
        return INSTANCE;
    }

    public static class FilterModel {
        public final String id;
        public float intensity = 1.0f;
        public float defaultIntensity = 1.0f;

        FilterModel(String id) {
            this.id = id;
        }

        /** The filter's lookup table, or null when it cannot be read. */
        public Bitmap getFilterBitmap(Context context) {
            try (InputStream in = context.getAssets().open(ASSET_FOLDER + id + ".png")) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return null;
            }
        }

        public Bitmap loadResource(Context context) {
            return getFilterBitmap(context);
        }
    }

    /** The filter of this id, or null when it is not known. */
    public FilterModel getFilterById(String id) {
        if (id == null || DPApplication.instance() == null) {
            return null;
        }
        try (InputStream ignored = DPApplication.instance().getAssets().open(ASSET_FOLDER + id + ".png")) {
            return new FilterModel(id);
        } catch (IOException e) {
            return null;
        }
    }

    public FilterModel getFilterModel(String name) {
        return getFilterById(name);
    }
}
