package com.dianping.video.videofilter.gpuimage;

import android.graphics.Bitmap;

/**
 * A photo's colour filter as the capture manager sets it: the filter's resource (its lookup
 * table) at an intensity.
 */
public class GPUImageFilterWrapper extends GPUImageLookupFilter {

    public void setResource(Bitmap lookupTable) {
        setBitmap(lookupTable);
    }
}
