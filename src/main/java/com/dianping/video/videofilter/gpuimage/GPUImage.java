/*
 * Applies a GPU filter to bitmaps through a renderer. The constructor refuses devices below OpenGL
 * ES 2.0 and builds a main renderer with a default filter, and setFilter and setImage update both
 * the stored state and that renderer. filterBitmap draws a bitmap offscreen with a temporary
 * renderer that shares the current filter, then restores the main renderer.
 */
package com.dianping.video.videofilter.gpuimage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;

public class GPUImage {
    static {
        com.meituan.android.paladin.b.a("f35994a31c2517627be1631f924b2e03");
    }

	public enum ScaleType {
		CENTER_INSIDE, CENTER_CROP
	}

	private final Context context;
	private final GPUImageRenderer renderer;
	private GPUImageFilter filter;
	private Bitmap image;
	/**
	 * Scale type used for offscreen filtering in filterBitmap.
	 */
	private ScaleType scaleType = ScaleType.CENTER_CROP;

	public GPUImage(final Context context) {
		if (!isSupported(context))
            throw new IllegalStateException("OpenGL ES 2.0 is not supported on this phone.");

		this.context = context;
		filter = new GPUImageFilter();
		renderer = new GPUImageRenderer(filter);
	}

	private boolean isSupported(final Context context) {
		final ActivityManager activityManager =
				(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		final ConfigurationInfo configurationInfo =
				activityManager.getDeviceConfigurationInfo();

		// reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 is the 2.0 level
		// named in the exception.
		return configurationInfo.reqGlEsVersion >= 0x20000;
	}

	public void setFilter(final GPUImageFilter filter) {
		this.filter = filter;
        renderer.setFilter(this.filter);
	}

	public void setImage(final Bitmap bitmap) {
		this.image = bitmap;
		renderer.setImageBitmap(image, false);
	}

	/**
	 * setImage must be called first, because filterBitmap reads the bitmap's width and height.
	 */
	public Bitmap getFilteredImage() {
		return filterBitmap(image);
	}

    public Bitmap filterBitmap(Bitmap image) {
        // The temporary renderer copies the main renderer's flip flags and scale type, with
        // rotation forced to NORMAL, and the target matches the bitmap's size.
        GPUImageRenderer renderer = new GPUImageRenderer(filter);
        renderer.setRotation(Rotation.NORMAL, this.renderer.isFlippedHorizontally(), this.renderer.isFlippedVertically());
        renderer.setScaleType(scaleType);

        OffscreenRenderTarget cache = new OffscreenRenderTarget(image.getWidth(), image.getHeight());
        cache.setRenderer(renderer);
        renderer.setImageBitmap(image, false);
        Bitmap result = cache.getBitmap();
        // The shared filter is destroyed together with the temporary renderer and target once the
        // bitmap has been read.
        filter.destroy();
        renderer.release();
        cache.destroy();

        // The same filter is handed back to the main renderer and the stored image set again, so
        // the main renderer keeps showing it; this is skipped when no image is stored.
        this.renderer.setFilter(filter);
        if (this.image != null) this.renderer.setImageBitmap(this.image, false);

        return result;
	}

}
