/*
 * Shows an image by url through the static Loader. The Loader checks the memory cache, then a
 * local file or a DPCache entry, then joins or starts one shared download. Results come back on
 * the main thread, and only the view's current request (pending) is applied. setImage discards any
 * earlier request, shows a placeholder and starts loading at once or when the view is attached.
 * Each load state has its own placeholder, background and animation, a loaded GIF plays its frames
 * while attached, and onDraw clips to a circle or rounded corners and strokes a border over the
 * result.
 */
package com.dianping.imagemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dianping.cache.DPCache;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.http.BasicHttpRequest;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.http.impl.DefaultHttpService;
import com.dianping.imagemanager.animated.gif.DPGifDecoder;
import com.dianping.imagemanager.base.IMBaseEnvironment;
import com.dianping.imagemanager.utils.BitmapProcessor;
import com.dianping.imagemanager.utils.DataRequireState;
import com.dianping.imagemanager.utils.FileUtils;
import com.dianping.imagemanager.utils.ImageLoadListener;
import com.dianping.imagemanager.utils.ImageManagerEnvironment;
import com.dianping.imagemanager.utils.ImageTypeHelper;
import com.dianping.imagemanager.utils.LoadingStateListener;
import com.dianping.imagemanager.utils.MonitorUtils;
import com.dianping.imagemanager.utils.monitor.MonitorParams;
import com.dianping.imagemanager.utils.monitor.PhotoReport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An ImageView that shows an image by its url: from the memory cache, else from the disk cache
 * (DPCache, kept for the request's CacheType), else downloaded through the HTTP service and stored
 * in both. Shows a placeholder for each load state, and draws a circle or rounded corners and a
 * border over the image. The image module must be set up first (ImageManagerInitializer.init).
 */
public class DPImageView extends ImageView {

    /** How long a downloaded image stays valid in the disk cache. */
    public enum CacheType {
        /**
         * Valid times are in milliseconds: a day is 24*60*60*1000 = 86,400,000 and fifteen days
         * 1,296,000,000; the value goes to the disk cache with each read and store.
         */
        DAILY(24 * 60 * 60 * 1000L),
        HALF_MONTH(15 * 24 * 60 * 60 * 1000L),
        PERMANENT(31539600000L);

        private final long validtime;

        CacheType(long validtime) {
            this.validtime = validtime;
        }

        public long getValidtime() {
            return validtime;
        }
    }

    /** DEFAULT: caches, then network. LOCAL_ONLY: caches only; no cached image fails the load. */
    public enum RequestOption {
        DEFAULT,
        LOCAL_ONLY
    }

    /** Placeholder states, in the order setPlaceholders takes them. */
    public static final int PLACEHOLDER_LOADED = 0;
    public static final int PLACEHOLDER_FAILED = 1;
    public static final int PLACEHOLDER_EMPTY = 2;
    public static final int PLACEHOLDER_LOADING_BACKGROUND = 3;
    public static final int PLACEHOLDER_LOADING = 4;

    private static final String CACHE_CATEGORY = "NetworkImage";

    /**
     * These arrays are indexed by the state numbers above; a drawable slot is either set directly
     * or filled from its resource id on first use by placeholder.
     */
    private final Drawable[] placeholders = new Drawable[5];
    private final int[] placeholderIds = new int[5];
    private final Animation[] placeholderAnimations = new Animation[5];
    /**
     * Used while a placeholder shows; imageScaleType is put back when a loaded image replaces it.
     */
    private ScaleType placeholderScaleType = ScaleType.CENTER_INSIDE;
    private ScaleType imageScaleType;
    /**
     * Transparent means no background color behind placeholders.
     */
    private int placeholderBackgroundColor = Color.TRANSPARENT;

    private String url;
    /**
     * Url of the image now shown; null while loading, after a failure or with no url, which is how
     * setImage and onAttachedToWindow tell whether a load is still needed.
     */
    private String loadedUrl;
    private CacheType cacheType = CacheType.HALF_MONTH;
    /**
     * Decode size bounds; 0 or below falls back to the environment defaults in require.
     */
    private int requestWidth;
    private int requestHeight;
    private String imageModule;
    private BitmapProcessor processor;
    private RequestOption requestOption = RequestOption.DEFAULT;
    private boolean requireBeforeAttach;
    /**
     * When set, setImage reloads even a url that is already shown.
     */
    private boolean needReload;
    private boolean forceDownload;
    private boolean progressPrint;
    private boolean fadeInDisplayEnabled;
    private int fadeInDuration = 300;
    private LoadingStateListener loadingStateListener;
    private ImageLoadListener imageLoadListener;
    /**
     * The request in flight for this view, or null; any callback carrying another request is
     * ignored, which is how discarded loads are dropped.
     */
    private Loader.Request pending;
    /**
     * True between attach and detach; decides whether setImage starts loading and whether GIF
     * frames are posted.
     */
    private boolean attached;

    private boolean isCircle;
    /**
     * Radii as x,y pairs for top-left, top-right, bottom-right and bottom-left, the order
     * Path.addRoundRect reads them in.
     */
    private final float[] cornerRadii = new float[8];
    private float borderStrokeWidth;
    private int borderStrokeColor = Color.TRANSPARENT;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Download percent, -1 until a progress report with a known total arrives.
     */
    private int progress = -1;

    public DPImageView(Context context) {
        this(context, null);
    }

    public DPImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DPImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        borderPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setTextAlign(Paint.Align.CENTER);
        progressPaint.setColor(Color.GRAY);
        progressPaint.setTextSize(dimension(TypedValue.COMPLEX_UNIT_SP, 12));
        // Keeps the scale type the superclass constructor set (for example from XML), so it can be
        // restored after placeholders change it.
        imageScaleType = getScaleType();
    }

    // ---------------------------------------------------------------- image source

    public DPImageView setImage(String url) {
        return setImage(url, CacheType.HALF_MONTH, 0);
    }

    public DPImageView setImage(String url, CacheType cacheType) {
        return setImage(url, cacheType, 0);
    }

    public DPImageView setImage(String url, int bitmapWidth) {
        return setImage(url, CacheType.HALF_MONTH, bitmapWidth);
    }

    public DPImageView setImage(String url, CacheType cacheType, int bitmapWidth) {
        // A width of 0 keeps any width set earlier; height is never changed here.
        if (bitmapWidth > 0) {
            requestWidth = bitmapWidth;
        }
        // A null cacheType falls back to HALF_MONTH; the cache type is updated even when the call
        // returns early below.
        this.cacheType = cacheType == null ? CacheType.HALF_MONTH : cacheType;
        // An image already shown for an equal url is kept unless needReload is set; a load still
        // running has loadedUrl null, so it is discarded and started again.
        if (!needReload && url != null && url.equals(loadedUrl)) {
            return this;
        }
        // The old request is discarded before url changes, so its late result no longer matches
        // pending and is ignored.
        discard();
        this.url = url;
        this.loadedUrl = null;
        // A null or empty url ends at the empty placeholder with nothing pending.
        if (TextUtils.isEmpty(url)) {
            showPlaceholder(PLACEHOLDER_EMPTY);
            return this;
        }
        showPlaceholder(PLACEHOLDER_LOADING);
        // A detached view waits for onAttachedToWindow unless requireBeforeAttach asks to start
        // now.
        if (attached || requireBeforeAttach) {
            require();
        }
        return this;
    }

    /**
     * Shows the image named imageName from the app's assets while the image at imagePath loads.
     */
    public DPImageView setImageWithAssetCache(String imagePath, String imageName, CacheType cacheType) {
        // The asset fills the loading placeholder slot itself, so it also shows during later loads
        // of this view; a placeholder id set earlier no longer applies, because placeholder only
        // reads an id into an empty slot.
        InputStream in = null;
        try {
            in = getContext().getAssets().open(imageName);
            Drawable asset = Drawable.createFromStream(in, imageName);
            if (asset != null) {
                placeholders[PLACEHOLDER_LOADING] = asset;
            }
        } catch (Exception e) {
            // no such asset: the usual loading placeholder stays
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return setImage(imagePath, cacheType, 0);
    }

    /** Starts the load before the view is attached to a window, instead of on attach. */
    public DPImageView setRequireBeforeAttach(boolean requireBeforeAttach) {
        this.requireBeforeAttach = requireBeforeAttach;
        // Starts at once only when nothing else would start it: not attached, a url set, and
        // nothing shown or pending.
        if (requireBeforeAttach && !attached && url != null && loadedUrl == null && pending == null) {
            require();
        }
        return this;
    }

    public DPImageView setNeedReload(boolean needReload) {
        this.needReload = needReload;
        return this;
    }

    /** Skips the memory and disk caches and downloads the image again. */
    public DPImageView setForceDownload(boolean forceDownload) {
        this.forceDownload = forceDownload;
        return this;
    }

    public DPImageView setRequestOption(RequestOption requestOption) {
        this.requestOption = requestOption == null ? RequestOption.DEFAULT : requestOption;
        return this;
    }

    /** The module name the downloads are reported under ("pic.down." + module). */
    public DPImageView setImageModule(String module) {
        this.imageModule = module;
        return this;
    }

    public DPImageView setImageProcessor(BitmapProcessor processor) {
        this.processor = processor;
        return this;
    }

    /** The largest size the image is decoded at; unit is a TypedValue unit (px, dip, ...). */
    public DPImageView setImageSize(int type, int width, int height) {
        // Both sides are converted to pixels; for example 100 in dip units on a density-2 screen
        // gives 200.
        this.requestWidth = (int) dimension(type, width);
        this.requestHeight = (int) dimension(type, height);
        return this;
    }

    public DPImageView setImageSize(int width, int height) {
        return setImageSize(TypedValue.COMPLEX_UNIT_PX, width, height);
    }

    // ---------------------------------------------------------------- listeners

    @Deprecated
    public DPImageView setOnLoadingListener(LoadingStateListener onLoadingListener) {
        this.loadingStateListener = onLoadingListener;
        return this;
    }

    @Deprecated
    public DPImageView setOnLoadChangeListener(ImageLoadListener onLoadChangeListener) {
        this.imageLoadListener = onLoadChangeListener;
        return this;
    }

    /** Prints the download progress (percent) over the loading placeholder. */
    public DPImageView enableProgressPrint(boolean enable) {
        this.progressPrint = enable;
        invalidate();
        return this;
    }

    // ---------------------------------------------------------------- placeholders

    public DPImageView setPlaceholders(int errorResId, int emptyResId, int loadingResId) {
        // An id of 0 leaves the loaded and loading-background slots empty.
        return setPlaceholders(0, errorResId, emptyResId, 0, loadingResId);
    }

    public DPImageView setPlaceholders(int loadSuccessPlaceHolderResId, int errorResId, int emptyResId, int loadingLayoutId, int loadingResId) {
        setPlaceholder(PLACEHOLDER_LOADED, loadSuccessPlaceHolderResId);
        setPlaceholder(PLACEHOLDER_FAILED, errorResId);
        setPlaceholder(PLACEHOLDER_EMPTY, emptyResId);
        setPlaceholder(PLACEHOLDER_LOADING_BACKGROUND, loadingLayoutId);
        return setPlaceholder(PLACEHOLDER_LOADING, loadingResId);
    }

    public DPImageView setPlaceholder(int state, int drawId) {
        // Clearing the drawable makes placeholder read the new id lazily; refreshPlaceholder
        // redraws only if this state is on screen.
        placeholderIds[state] = drawId;
        placeholders[state] = null;
        return refreshPlaceholder(state);
    }

    public DPImageView setPlaceholders(Drawable loadSuccessPlaceHolderDrawable, Drawable errorDrawable, Drawable emptyDrawable) {
        return setPlaceholders(loadSuccessPlaceHolderDrawable, errorDrawable, emptyDrawable, null, null);
    }

    public DPImageView setPlaceholders(Drawable loadSuccessPlaceHolderDrawable, Drawable errorDrawable, Drawable emptyDrawable, Drawable loadingLayout, Drawable loadingDrawable) {
        setPlaceholder(PLACEHOLDER_LOADED, loadSuccessPlaceHolderDrawable);
        setPlaceholder(PLACEHOLDER_FAILED, errorDrawable);
        setPlaceholder(PLACEHOLDER_EMPTY, emptyDrawable);
        setPlaceholder(PLACEHOLDER_LOADING_BACKGROUND, loadingLayout);
        return setPlaceholder(PLACEHOLDER_LOADING, loadingDrawable);
    }

    public DPImageView setPlaceholder(int state, Drawable drawable) {
        // Clearing the id keeps placeholder from replacing this drawable with a resource.
        placeholders[state] = drawable;
        placeholderIds[state] = 0;
        return refreshPlaceholder(state);
    }

    public DPImageView setPlaceholderAnimation(int state, int animationId) {
        // An id of 0 clears the state's animation.
        return setPlaceholderAnimation(state, animationId == 0 ? null : AnimationUtils.loadAnimation(getContext(), animationId));
    }

    public DPImageView setPlaceholderAnimation(int state, Animation animation) {
        placeholderAnimations[state] = animation;
        return refreshPlaceholder(state);
    }

    public DPImageView setPlaceholderScaleType(ScaleType scaleType) {
        this.placeholderScaleType = scaleType;
        return this;
    }

    public DPImageView setPlaceholderBackgroundColor(int color) {
        this.placeholderBackgroundColor = color;
        return this;
    }

    // ---------------------------------------------------------------- shape

    public DPImageView setIsCircle(boolean isCircle) {
        this.isCircle = isCircle;
        invalidate();
        return this;
    }

    public DPImageView setCornerRadius(float cornerRadius) {
        return setCornerRadius(TypedValue.COMPLEX_UNIT_PX, cornerRadius, true, true, true, true);
    }

    public DPImageView setCornerRadius(int corner, float cornerRadius) {
        return setCornerRadius(corner, cornerRadius, true, true, true, true);
    }

    public DPImageView setCornerRadius(float cornerRadius, boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        return setCornerRadius(TypedValue.COMPLEX_UNIT_PX, cornerRadius, topLeft, topRight, bottomLeft, bottomRight);
    }

    /** corner is the TypedValue unit of cornerRadius. */
    public DPImageView setCornerRadius(int corner, float cornerRadius, boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        float r = dimension(corner, cornerRadius);
        // Arguments come as top-left, top-right, bottom-left, bottom-right and are put in
        // clockwise order; for example a radius of 8 px on top-left only gives {8,8,0,0,0,0,0,0}.
        boolean[] on = {topLeft, topRight, bottomRight, bottomLeft};
        for (int i = 0; i < 4; i++) {
            cornerRadii[2 * i] = on[i] ? r : 0;
            cornerRadii[2 * i + 1] = on[i] ? r : 0;
        }
        invalidate();
        return this;
    }

    public DPImageView setBorderStrokeWidth(float strokeWidth) {
        return setBorderStrokeWidth(TypedValue.COMPLEX_UNIT_PX, strokeWidth);
    }

    public DPImageView setBorderStrokeWidth(int corner, float strokeWidth) {
        this.borderStrokeWidth = dimension(corner, strokeWidth);
        invalidate();
        return this;
    }

    public DPImageView setBorderStrokeColor(int borderStrokeColor) {
        this.borderStrokeColor = borderStrokeColor;
        invalidate();
        return this;
    }

    public DPImageView setFadeInDuration(int fadeInDuration) {
        this.fadeInDuration = fadeInDuration;
        return this;
    }

    public DPImageView setFadeInDisplayEnabled(boolean fadeInDisplayEnabled) {
        this.fadeInDisplayEnabled = fadeInDisplayEnabled;
        return this;
    }

    /** The report run when a loaded image is much larger than the view that shows it. */
    protected PhotoReport buildPicMonitorTask(MonitorParams params) {
        return new PhotoReport(params);
    }

    // ---------------------------------------------------------------- view

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The superclass is told too, so a call while a placeholder shows changes its scale type
        // until the next state change.
        super.setScaleType(scaleType);
        imageScaleType = scaleType;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // A url set while detached starts loading here; one already loaded or in flight is left
        // alone.
        if (!TextUtils.isEmpty(url) && loadedUrl == null && pending == null) {
            require();
        }
        // A GIF paused on detach resumes from its current frame.
        if (gifDecoder != null) {
            post(gifFrame);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        // Frame callbacks stop but the decoder is kept, so reattaching resumes the animation.
        removeCallbacks(gifFrame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Everything below is drawn inside the padding.
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        boolean shaped = isCircle || hasCorners();
        if (shaped) {
            clipPath.reset();
            if (isCircle) {
                // The radius is half the shorter side, centered: a 200x100 content area gets a
                // circle of radius 50.
                clipPath.addCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2, Path.Direction.CW);
            } else {
                clipPath.addRoundRect(bounds, cornerRadii, Path.Direction.CW);
            }
            // The clip is saved and restored around the image only, so the border and the progress
            // text are not clipped.
            canvas.save();
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
        if (shaped) {
            canvas.restore();
        }
        // A border needs both a positive width and a non-transparent color; it follows the clip
        // shape, or else the plain rectangle.
        if (borderStrokeWidth > 0 && borderStrokeColor != Color.TRANSPARENT) {
            borderPaint.setStrokeWidth(borderStrokeWidth);
            borderPaint.setColor(borderStrokeColor);
            if (shaped) {
                canvas.drawPath(clipPath, borderPaint);
            } else {
                canvas.drawRect(bounds, borderPaint);
            }
        }
        // Percent text shows only while a request is in flight and a progress value has arrived.
        if (progressPrint && progress >= 0 && pending != null) {
            canvas.drawText(progress + "%", bounds.centerX(), bounds.centerY(), progressPaint);
        }
    }

    private boolean hasCorners() {
        for (float r : cornerRadii) {
            if (r > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts a value in the given TypedValue unit to pixels with this screen's display metrics.
     */
    private float dimension(int unit, float value) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    // ---------------------------------------------------------------- loading

    private int placeholderState = -1;
    /** True while the view shows a placeholder rather than the loaded image. */
    protected boolean isPlaceholder;
    /** How often an animated (GIF) image plays its frames through; below 0, without end. */
    private int animatedImageLooping = -1;
    /** The GIF being played (while the view is on screen), its passes so far, and the step that shows its next frame. */
    private DPGifDecoder gifDecoder;
    private int gifLoops;
    /**
     * Each run advances one frame, shows it, and schedules the next after the frame's delay, but
     * at least 20 ms. A pass ends at the last frame: with looping 2 the first pass counts 1 and
     * goes on, the second counts 2 and stops, and looping 0 stops after the first pass.
     */
    private final Runnable gifFrame = new Runnable() {
        @Override
        public void run() {
            DPGifDecoder decoder = gifDecoder;
            // The decoder is read once per run, so stopGif clearing it between posts ends the loop
            // here.
            if (decoder == null) {
                return;
            }
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            // A frame that cannot be produced ends playback without changing what is shown.
            if (frame == null) {
                return;
            }
            setImageDrawableInternal(new BitmapDrawable(getResources(), frame), false, false);
            if (decoder.getCurrentFrameIndex() == decoder.getFrameCount() - 1
                    && animatedImageLooping >= 0 && ++gifLoops >= animatedImageLooping) {
                return;
            }
            postDelayed(this, Math.max(decoder.getNextDelay(), 20));
        }
    };

    public void setAnimatedImageLooping(int looping) {
        this.animatedImageLooping = looping;
    }

    public DataRequireState getDataRequireState() {
        // Checked in this order: a request in flight, then an image shown, then the failed
        // placeholder; anything else is IDLE.
        if (pending != null) {
            return DataRequireState.REQUIRING;
        }
        if (loadedUrl != null) {
            return DataRequireState.SUCCEED;
        }
        return placeholderState == PLACEHOLDER_FAILED ? DataRequireState.FAILED : DataRequireState.IDLE;
    }

    /** Every drawable the view shows, placeholder or image, is set here. */
    protected void setImageDrawableInternal(Drawable drawable, boolean fromswaped, boolean fromPriority) {
        setImageDrawable(drawable);
    }

    private DPImageView refreshPlaceholder(int state) {
        // Only a state now on screen is redrawn; the loading background also redraws while the
        // loading placeholder shows, since that is where it appears.
        if (placeholderState == state || (state == PLACEHOLDER_LOADING_BACKGROUND && placeholderState == PLACEHOLDER_LOADING)) {
            showPlaceholder(placeholderState);
        }
        return this;
    }

    private Drawable placeholder(int state) {
        // A resource id becomes a drawable on first use and stays in the slot.
        if (placeholders[state] == null && placeholderIds[state] != 0) {
            placeholders[state] = getResources().getDrawable(placeholderIds[state]);
        }
        return placeholders[state];
    }

    private void stopGif() {
        removeCallbacks(gifFrame);
        gifDecoder = null;
    }

    private void showPlaceholder(int state) {
        // Any playing GIF stops first, so a queued frame cannot overwrite the placeholder.
        stopGif();
        placeholderState = state;
        clearAnimation();
        super.setScaleType(placeholderScaleType);
        // Only the loading state gets the loading-background drawable; other states, or a missing
        // one, fall back to the background color, and a transparent color leaves no background.
        Drawable background = state == PLACEHOLDER_LOADING ? placeholder(PLACEHOLDER_LOADING_BACKGROUND) : null;
        setBackgroundDrawable(background != null ? background
                : placeholderBackgroundColor != Color.TRANSPARENT ? new ColorDrawable(placeholderBackgroundColor) : null);
        isPlaceholder = true;
        setImageDrawableInternal(placeholder(state), false, false);
        if (placeholderAnimations[state] != null) {
            startAnimation(placeholderAnimations[state]);
        }
    }

    private void require() {
        // A size of 0 or less takes the environment default.
        int width = requestWidth > 0 ? requestWidth : ImageManagerEnvironment.defaultImageWidth;
        int height = requestHeight > 0 ? requestHeight : ImageManagerEnvironment.defaultImageHeight;
        progress = -1;
        if (imageLoadListener != null) {
            imageLoadListener.onImageLoadStart();
        }
        // pending is assigned before any result can arrive, because Loader.finish always posts to
        // the main thread, even for a memory-cache hit.
        pending = Loader.INSTANCE.load(url, cacheType.getValidtime(), width, height, processor,
                forceDownload, requestOption == RequestOption.LOCAL_ONLY, imageModule, this);
    }

    private void discard() {
        if (pending != null) {
            // This only leaves the shared download's waiting list; a disk read or decode already
            // queued still calls back, and the mismatch with pending drops it.
            Loader.INSTANCE.discard(pending);
            pending = null;
        }
    }

    void onLoadProgress(Loader.Request request, int count, int total) {
        // Progress from a discarded or replaced request is ignored.
        if (request != pending) {
            return;
        }
        if (total > 0) {
            // count*100 is done in long so large byte counts cannot overflow int: 512 of 2048
            // gives 25.
            progress = (int) (count * 100L / total);
        }
        if (loadingStateListener != null) {
            // The listener gets total first, then count.
            loadingStateListener.onLoadingProgress(total, count);
        }
        if (progressPrint) {
            invalidate();
        }
    }

    void onLoadFinished(Loader.Request request, Bitmap bitmap) {
        if (request != pending) {
            return;
        }
        // pending is cleared first, so getDataRequireState stops reporting REQUIRING.
        pending = null;
        stopGif();
        if (bitmap == null) {
            // Any null bitmap (no context, a disk miss with LOCAL_ONLY, an HTTP failure, a failed
            // decode) lands on the failed placeholder.
            showPlaceholder(PLACEHOLDER_FAILED);
            if (imageLoadListener != null) {
                imageLoadListener.onImageLoadFailed();
            }
            return;
        }
        // loadedUrl is set here, so a repeat setImage with this url is skipped.
        loadedUrl = request.url;
        placeholderState = -1;
        clearAnimation();
        super.setScaleType(imageScaleType);
        // The loaded-state placeholder becomes the background behind the image, or there is none
        // if it is unset.
        Drawable loadedBackground = placeholder(PLACEHOLDER_LOADED);
        setBackgroundDrawable(loadedBackground);
        isPlaceholder = false;
        setImageDrawableInternal(new BitmapDrawable(getResources(), bitmap), false, false);
        // Fade-in runs only for images not taken from the memory cache.
        if (fadeInDisplayEnabled && !request.fromMemory) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(fadeInDuration).start();
        }
        // Reported only once the view is laid out and the bitmap has over four times its pixels: a
        // 100x100 view showing a 250x250 bitmap (62,500 > 40,000) is reported.
        if (getWidth() > 0 && getHeight() > 0 && bitmap.getWidth() * bitmap.getHeight() > 4 * getWidth() * getHeight()) {
            buildPicMonitorTask(new MonitorParams(getContext(), getId(), getWidth(), getHeight(), request.url, null, imageModule, null, 1)).run();
        }
        if (request.gif != null) {
            // an animated GIF plays its frames over the still first one
            DPGifDecoder decoder = new DPGifDecoder();
            // Playback starts only when read returns 0 and there is more than one frame; otherwise
            // the first frame stays still.
            if (decoder.read(request.gif) == 0 && decoder.getFrameCount() > 1) {
                gifDecoder = decoder;
                gifLoops = 0;
                // A detached view starts the frames on attach instead.
                if (attached) {
                    post(gifFrame);
                }
            }
        }
        if (imageLoadListener != null) {
            imageLoadListener.onImageLoadSuccess(bitmap);
        }
    }

    /**
     * Loads images for the views: memory cache, disk cache, then the HTTP service; one download a
     * url at a time, shared by every view waiting for it.
     */
    static final class Loader {

        /**
         * One loader serves every view, so its memory cache and in-flight download map are shared.
         */
        static final Loader INSTANCE = new Loader();

        /**
         * One per view load; its identity is what views compare with pending and what discard
         * removes from a waiting list.
         */
        static final class Request {
            final String url;
            final long validtime;
            final int width;
            final int height;
            final BitmapProcessor processor;
            final boolean forceDownload;
            final boolean localOnly;
            final String module;
            final DPImageView view;
            /**
             * Set on a memory-cache hit, which skips the fade-in.
             */
            boolean fromMemory;
            /** The loaded bytes when they are a GIF, for the view to play. */
            byte[] gif;

            Request(String url, long validtime, int width, int height, BitmapProcessor processor,
                    boolean forceDownload, boolean localOnly, String module, DPImageView view) {
                this.url = url;
                this.validtime = validtime;
                this.width = width;
                this.height = height;
                this.processor = processor;
                this.forceDownload = forceDownload;
                this.localOnly = localOnly;
                this.module = module;
                this.view = view;
            }

            /**
             * The same url decoded at another size or with another processor is cached apart, as
             * a.jpg@300x200, or that key followed by _ and the processor key.
             */
            String memoryKey() {
                return url + '@' + width + 'x' + height + (processor == null ? "" : '_' + processor.getKey());
            }
        }

        /**
         * Results are delivered through this handler, so views see them on the main thread.
         */
        private final Handler main = new Handler(Looper.getMainLooper());
        /**
         * Four threads run disk reads, decodes and cache writes, and are also handed to the HTTP
         * service.
         */
        private final ExecutorService executor = Executors.newFixedThreadPool(4);
        /**
         * Maps a url to the requests waiting on its download; a present key means a download for
         * it is running. It is only touched under its own lock.
         */
        private final Map<String, List<Request>> downloading = new HashMap<>();
        private LruCache<String, Bitmap> memory;
        private DefaultHttpService http;

        /**
         * Built on first use: the limit is maxMemory divided by the denominator (at least 1), in
         * bytes since sizeOf counts bitmap bytes; 256 MB over 8 gives 32 MB.
         */
        private synchronized LruCache<String, Bitmap> memory() {
            if (memory == null) {
                int denominator = Math.max(1, ImageManagerEnvironment.lruSizeDenominator);
                int size = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / denominator);
                memory = new LruCache<String, Bitmap>(size) {
                    @Override
                    protected int sizeOf(String key, Bitmap value) {
                        return value.getByteCount();
                    }
                };
            }
            return memory;
        }

        private synchronized DefaultHttpService http() {
            if (http == null) {
                // The service runs its work on the loader's executor.
                http = new DefaultHttpService(IMBaseEnvironment.getInstance().applicationContext, executor);
            }
            return http;
        }

        Request load(String url, long validtime, int width, int height, BitmapProcessor processor,
                     boolean forceDownload, boolean localOnly, String module, DPImageView view) {
            // Two views asking for one url get two Request objects; only the url ties them
            // together in downloading.
            final Request request = new Request(url, validtime, width, height, processor, forceDownload, localOnly, module, view);
            // Without an application context the load fails straight away.
            if (IMBaseEnvironment.getInstance().applicationContext == null) {
                finish(request, null);
                return request;
            }
            // forceDownload skips the memory lookup; the decode later still stores the new bitmap.
            Bitmap cached = forceDownload ? null : memory().get(request.memoryKey());
            if (cached != null) {
                request.fromMemory = true;
                finish(request, cached);
                return request;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // a photo on this device (picker grids, video covers) is read from its file
                    if (request.url.startsWith("/") || request.url.startsWith("file://")) {
                        // Device paths are read straight from the file and never reach the disk
                        // cache or the network; a missing file fails the load.
                        byte[] local = FileUtils.getBytes(new File(Uri.parse(request.url).getPath()));
                        finish(request, local != null ? decode(request, local) : null);
                        return;
                    }
                    // forceDownload also skips the disk cache.
                    byte[] bytes = request.forceDownload ? null
                            : DPCache.getInstance().getBytes(request.url, CACHE_CATEGORY, request.validtime, false);
                    if (bytes != null) {
                        finish(request, decode(request, bytes));
                    } else if (request.localOnly) {
                        finish(request, null);
                    } else {
                        download(request);
                    }
                }
            });
            return request;
        }

        /**
         * The HTTP request keeps running; this request just no longer gets its result.
         */
        void discard(Request request) {
            synchronized (downloading) {
                List<Request> waiting = downloading.get(request.url);
                if (waiting != null) {
                    waiting.remove(request);
                }
            }
        }

        private void download(Request request) {
            synchronized (downloading) {
                List<Request> waiting = downloading.get(request.url);
                // A download already running for this url is joined instead of starting another.
                if (waiting != null) {
                    waiting.add(request);
                    return;
                }
                waiting = new ArrayList<>();
                waiting.add(request);
                downloading.put(request.url, waiting);
            }
            final String url = request.url;
            final long start = SystemClock.elapsedRealtime();
            http().exec(new BasicHttpRequest(url, "GET", null), new FullRequestHandle<HttpRequest, HttpResponse>() {
                @Override
                public void onRequestStart(HttpRequest req) {
                }

                @Override
                public void onRequestProgress(HttpRequest req, int count, int total) {
                    // Progress goes to a copy of the waiting list, so requests that join or leave
                    // meanwhile do not disturb the loop.
                    for (Request r : waiting(url, false)) {
                        r.view.onLoadProgress(r, count, total);
                    }
                }

                @Override
                public void onRequestFinish(HttpRequest req, HttpResponse response) {
                    // Only a 2xx status with a byte-array result counts; a 304 or any other code
                    // fails every waiting request.
                    final byte[] bytes = response.statusCode() / 100 == 2 && response.result() instanceof byte[]
                            ? (byte[]) response.result() : null;
                    // Reporting comes before the waiting list is removed, since report reads the
                    // list to find each request's module.
                    report(url, response.statusCode(), bytes == null ? 0 : bytes.length, start);
                    // Removing the entry closes the join window: a request for this url arriving
                    // after this point starts a new download.
                    final List<Request> requests = waiting(url, true);
                    if (bytes == null) {
                        for (Request r : requests) {
                            finish(r, null);
                        }
                        return;
                    }
                    // The disk write and the decodes run on the executor, off the HTTP callback.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The bytes are stored with the first waiting request's valid time, or
                            // HALF_MONTH when every request was discarded, and are then decoded
                            // once per request because sizes and processors can differ.
                            DPCache.getInstance().putSync(url, CACHE_CATEGORY, bytes, requests.isEmpty()
                                    ? CacheType.HALF_MONTH.getValidtime() : requests.get(0).validtime, false);
                            for (Request r : requests) {
                                finish(r, decode(r, bytes));
                            }
                        }
                    });
                }

                @Override
                public void onRequestFailed(HttpRequest req, HttpResponse response) {
                    // With no response at all, the code -100 is reported.
                    report(url, response == null ? -100 : response.statusCode(), 0, start);
                    for (Request r : waiting(url, true)) {
                        finish(r, null);
                    }
                }

                private void report(String url, int code, int size, long start) {
                    int elapsed = (int) (SystemClock.elapsedRealtime() - start);
                    // One monitor entry per url, plus one for each waiting request that names a
                    // module.
                    MonitorUtils.monitor("_pic_" + url, code, size, 0, elapsed);
                    for (Request r : waiting(url, false)) {
                        if (!TextUtils.isEmpty(r.module)) {
                            MonitorUtils.monitor("pic.down." + r.module, code, size, 0, elapsed);
                        }
                    }
                }
            });
        }

        private List<Request> waiting(String url, boolean remove) {
            synchronized (downloading) {
                List<Request> waiting = remove ? downloading.remove(url) : downloading.get(url);
                // A copy is returned so callers loop without holding the lock; an unknown url
                // gives an empty list.
                return waiting == null ? new ArrayList<Request>() : new ArrayList<>(waiting);
            }
        }

        /** Decodes at the power-of-two sample size that keeps the image at least the requested size. */
        private Bitmap decode(Request request, byte[] bytes) {
            if (ImageTypeHelper.getImageType(bytes) == ImageTypeHelper.ImageType.GIF) {
                // GIF bytes are kept on the request for the view to play; the bitmap decoded below
                // is the first frame.
                request.gif = bytes;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This pass reads only the dimensions.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            int sample = 1;
            // The sample doubles while the halved width still reaches the requested width and, if
            // a height is requested, the halved height reaches it too. A 4000x3000 image asked at
            // 1000x700 gets sample 4 (1000x750), since 8 would give a width of 500. A width of 0
            // decodes at full size.
            while ((request.width > 0 && options.outWidth / (sample * 2) >= request.width)
                    && (request.height <= 0 || options.outHeight / (sample * 2) >= request.height)) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            } catch (OutOfMemoryError e) {
                // Running out of memory empties the memory cache and fails this load.
                memory().evictAll();
                return null;
            }
            if (bitmap != null && request.processor != null) {
                // The processed bitmap is what gets cached, under a key that includes the
                // processor's key.
                bitmap = request.processor.process(bitmap);
            }
            if (bitmap != null) {
                memory().put(request.memoryKey(), bitmap);
            }
            return bitmap;
        }

        private void finish(final Request request, final Bitmap bitmap) {
            // Always posted, even from the main thread, so a view's callback runs only after load
            // has returned.
            main.post(new Runnable() {
                @Override
                public void run() {
                    request.view.onLoadFinished(request, bitmap);
                }
            });
        }
    }
}
