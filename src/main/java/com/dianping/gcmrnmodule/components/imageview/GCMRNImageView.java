/*
 * The source setters only store values, while the shape and border setters also invalidate the
 * view. Loading happens only when maybeUpdateView runs, and it compares the source with the last
 * one loaded, so unchanged props cause no reload. The Picasso request is built from the cache,
 * placeholder, error and fade props, and load events reach JS through the UIManager's event
 * dispatcher. Each draw rebuilds one clip path from the circle flag or the resolved corner radii,
 * clips the child image to it and strokes the border along the same path.
 */
package com.dianping.gcmrnmodule.components.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.views.image.ImageLoadEvent;
import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.DiskCacheStrategy;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Arrays;

/**
 * The image view GC's MRN pages show (JS tag GCMRNImageView): its props are gathered, then
 * maybeUpdateView loads the source through Picasso (a placeholder while it loads, the error image
 * when it fails) into its image and tells JS of the load's start, success or error and end; the
 * image is scaled by React Native's resize modes, its corners are rounded (per corner, or as a
 * circle) and a border is drawn over it.
 */
public class GCMRNImageView extends FrameLayout {

    private final ImageView image;
    /**
     * Kept as the resize-mode type for getScaleType; setScaleType maps it onto the child
     * ImageView.
     */
    private ScalingUtils.ScaleType scaleType = ScalingUtils.ScaleType.CENTER_CROP;

    private String sourceUri;
    /**
     * The source last handed to Picasso, or last cleared; maybeUpdateView compares the current
     * source against it.
     */
    private String loadedUri;
    private String defaultSource;
    private String loadingIndicatorSource;
    private String errorSource;
    private ReadableArray ninePatchSource;
    private ReadableMap capInsets;
    /**
     * True by default: Picasso's memory cache is neither read nor written unless the prop turns
     * this off.
     */
    private boolean skipMemoryCache = true;
    /**
     * Only NONE changes the request, by turning off Picasso's network cache; other strategies keep
     * the defaults.
     */
    private DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.ALL;
    private int borderColor;
    private float borderWidth;
    private boolean roundAsCircle;
    /**
     * Only whether this is above zero is used: zero or less turns off Picasso's fade.
     */
    private int fadeDuration;
    /** Corner radii in px, two a corner (top-left, top-right, bottom-right, bottom-left); -1: not set. */
    private final float[] borderRadii = new float[8];
    /**
     * -1 means not set; a value of 0 or more is used for every corner that has no radius of its
     * own, ahead of the rounded-corner radii.
     */
    private float borderRadius = -1;
    /**
     * Zero until setRoundedCornerRadius runs, so with no radius set at all the corners stay
     * square.
     */
    private final float[] roundedCornerRadii = new float[8];
    /**
     * Reused for every draw and reset each time.
     */
    private final Path clipPath = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GCMRNImageView(Context context) {
        super(context);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // -1 marks every corner as unset, so radii() falls through to the common radius.
        Arrays.fill(borderRadii, -1);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public ScalingUtils.ScaleType getScaleType() {
        return scaleType;
    }

    /** React Native's resize mode, drawn with the image view's matching scale type. */
    public void setScaleType(ScalingUtils.ScaleType scaleType) {
        this.scaleType = scaleType;
        // CENTER_CROP is also used for any resize mode not listed below.
        ImageView.ScaleType type = ImageView.ScaleType.CENTER_CROP;
        if (scaleType == ScalingUtils.ScaleType.FIT_XY) {
            type = ImageView.ScaleType.FIT_XY;
        } else if (scaleType == ScalingUtils.ScaleType.FIT_CENTER) {
            type = ImageView.ScaleType.FIT_CENTER;
        } else if (scaleType == ScalingUtils.ScaleType.FIT_START) {
            type = ImageView.ScaleType.FIT_START;
        } else if (scaleType == ScalingUtils.ScaleType.FIT_END) {
            type = ImageView.ScaleType.FIT_END;
        } else if (scaleType == ScalingUtils.ScaleType.CENTER) {
            type = ImageView.ScaleType.CENTER;
        } else if (scaleType == ScalingUtils.ScaleType.CENTER_INSIDE) {
            type = ImageView.ScaleType.CENTER_INSIDE;
        }
        image.setScaleType(type);
    }

    public void setBorderRadius(float radius) {
        borderRadius = radius;
        invalidate();
    }

    /** One corner's radius; offset is the corner's first place in the radii (0, 2, 4, 6). */
    public void setBorderRadius(float radius, int offset) {
        // Both places of the pair get the radius: offset 2 sets places 2 and 3, the top-right
        // corner's x and y radius.
        borderRadii[offset] = radius;
        borderRadii[offset + 1] = radius;
        invalidate();
    }

    public void setRoundedCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // Path.addRoundRect takes an x and a y radius per corner in this order, so each radius is
        // written twice.
        float[] radii = {topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
        System.arraycopy(radii, 0, roundedCornerRadii, 0, 8);
        invalidate();
    }

    public void setRoundAsCircle(boolean roundAsCircle) {
        this.roundAsCircle = roundAsCircle;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    public void setSource(ReadableMap source) {
        // A map without a uri gives null, which maybeUpdateView treats as a cleared source.
        sourceUri = source != null && source.hasKey("uri") ? source.getString("uri") : null;
    }

    public void setDefaultSource(ReadableMap source) {
        defaultSource = source != null && source.hasKey("uri") ? source.getString("uri") : null;
    }

    public void setNinePatchSource(ReadableArray source) {
        ninePatchSource = source;
    }

    public void setCapInsets(ReadableMap capInsets) {
        this.capInsets = capInsets;
    }

    public void setLoadingIndicatorSource(String source) {
        loadingIndicatorSource = source;
    }

    public void setError(String source) {
        errorSource = source;
    }

    public void skipMemoryCache(boolean skip) {
        skipMemoryCache = skip;
    }

    public void setDiskCacheStrategy(DiskCacheStrategy strategy) {
        diskCacheStrategy = strategy;
    }

    public void setFadeDuration(int fadeDuration) {
        this.fadeDuration = fadeDuration;
    }

    /** Loads the source if it changed since the last load (a cleared source clears the image). */
    public void maybeUpdateView() {
        // TextUtils.equals is null-safe, and loadedUri starts null, so a first call with no source
        // does nothing.
        if (TextUtils.equals(sourceUri, loadedUri)) {
            return;
        }
        // Recorded before the load, so a repeated call with the same source does not restart it,
        // even if that load fails.
        loadedUri = sourceUri;
        if (TextUtils.isEmpty(sourceUri)) {
            // Cancelling first keeps a still-running load from replacing the default image later.
            Picasso.with(getContext()).cancelRequest(image);
            image.setImageDrawable(drawable(defaultSource));
            return;
        }
        final String uri = sourceUri;
        RequestCreator request = Picasso.with(getContext()).load(uri);
        // The loading indicator is preferred as the placeholder, then the default source; with
        // neither set there is no placeholder.
        Drawable placeholder = drawable(loadingIndicatorSource != null ? loadingIndicatorSource : defaultSource);
        if (placeholder != null) {
            request.placeholder(placeholder);
        }
        Drawable error = drawable(errorSource);
        if (error != null) {
            request.error(error);
        }
        if (skipMemoryCache) {
            // NO_CACHE skips reading Picasso's memory cache and NO_STORE skips writing to it.
            request.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        }
        if (diskCacheStrategy == DiskCacheStrategy.NONE) {
            request.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE);
        }
        if (fadeDuration <= 0) {
            request.noFade();
        }
        // Load start goes to JS before the request runs, and both outcomes are followed by a load
        // end event.
        postEvent(new ImageLoadEvent(getId(), ImageLoadEvent.ON_LOAD_START));
        request.into(image, new Callback() {
            @Override
            public void onSuccess() {
                Drawable loaded = image.getDrawable();
                // The loaded drawable's intrinsic size is reported as width and height, or 0 when
                // the image view has no drawable.
                postEvent(new ImageLoadEvent(getId(), ImageLoadEvent.ON_LOAD, uri,
                        loaded != null ? loaded.getIntrinsicWidth() : 0, loaded != null ? loaded.getIntrinsicHeight() : 0));
                postEvent(new ImageLoadEvent(getId(), ImageLoadEvent.ON_LOAD_END));
            }

            @Override
            public void onError() {
                postEvent(new ImageLoadEvent(getId(), ImageLoadEvent.ON_ERROR, true, "load failed: " + uri));
                postEvent(new ImageLoadEvent(getId(), ImageLoadEvent.ON_LOAD_END));
            }
        });
    }

    private Drawable drawable(String name) {
        // Names are looked up as the app's drawable resources; null or empty names give null.
        return TextUtils.isEmpty(name) ? null : ResourceDrawableIdHelper.getInstance().getResourceDrawable(getContext(), name);
    }

    private void postEvent(Event event) {
        // Outside a ReactContext, or without a UIManagerModule, events are dropped.
        if (getContext() instanceof ReactContext) {
            UIManagerModule uiManager = ((ReactContext) getContext()).getNativeModule(UIManagerModule.class);
            if (uiManager != null) {
                uiManager.getEventDispatcher().dispatchEvent(event);
            }
        }
    }

    /** The corner radii in px: a corner's own border radius, else the common one, else the rounded-corner one. */
    private float[] radii() {
        float[] radii = new float[8];
        for (int i = 0; i < 8; i++) {
            // For example, at places 2 and 3 an own radius of 8 wins; with it unset, a common
            // radius of 4 is used; with both unset, the rounded-corner radius applies, 0 by
            // default.
            radii[i] = borderRadii[i] >= 0 ? borderRadii[i] : borderRadius >= 0 ? borderRadius : roundedCornerRadii[i];
        }
        return radii;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The path is rebuilt from the current size on each draw, so a resize needs no other
        // update.
        RectF bounds = new RectF(0, 0, getWidth(), getHeight());
        clipPath.reset();
        if (roundAsCircle) {
            // The circle is centred, with half the shorter side as its radius: a 100 by 60 view
            // gives radius 30.
            clipPath.addCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(bounds, radii(), Path.Direction.CW);
        }
        // save and restore limit the clip to the children, so the border drawn afterwards is not
        // clipped by it.
        canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restore();
        // Drawn only with a positive width and a non-zero colour, since colour 0 is fully
        // transparent; the stroke is centred on the path's outline.
        if (borderWidth > 0 && borderColor != 0) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            canvas.drawPath(clipPath, borderPaint);
        }
    }
}
