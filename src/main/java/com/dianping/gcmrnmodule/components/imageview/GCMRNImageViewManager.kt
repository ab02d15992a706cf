package com.dianping.gcmrnmodule.components.imageview

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.common.MapBuilder
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.PixelUtil
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.uimanager.annotations.ReactPropGroup
import com.facebook.react.views.image.ImageLoadEvent
import com.facebook.react.views.image.ImageResizeMode
import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper
import com.meituan.android.paladin.PaladinResources
import com.squareup.picasso.DiskCacheStrategy

@ReactModule(name = GCMRNImageViewManager.REACT_CLASS)
class GCMRNImageViewManager : SimpleViewManager<GCMRNImageView>() {

    companion object {
        const val REACT_CLASS = "GCMRNImageView"
        init {
            PaladinResources.record("193ec4700c49a170bdd50b618a3fbb5e")
        }
    }

    override fun createViewInstance(context: ThemedReactContext): GCMRNImageView {
        return GCMRNImageView(context)
    }

    override fun getName(): String {
        return REACT_CLASS
    }

    /**
     * Index 0 is the shared borderRadius and sets every corner; indexes 1 to 4 become (index - 1)
     * * 2, so top-left, top-right, bottom-right and bottom-left map to 0, 2, 4 and 6. The -1
     * default is converted like any other value, so a cleared prop reaches the view as a negative
     * pixel radius.
     */
    @ReactPropGroup(names = ["borderRadius", "borderTopLeftRadius", "borderTopRightRadius", "borderBottomRightRadius", "borderBottomLeftRadius"], defaultFloat = -1.0f)
    fun setBorderRadius(imageView: GCMRNImageView, index: Int, borderRadius: Float) {
        val radius = PixelUtil.toPixelFromDIP(borderRadius)
        if (index == 0) {
            imageView.setBorderRadius(radius)
        } else {
            imageView.setBorderRadius(radius, (index - 1) * 2)
        }
    }

    @ReactProp(name = "source")
    fun setSource(view: GCMRNImageView, source: ReadableMap?) {
        view.setSource(source)
    }

    @ReactProp(name = "defaultSource")
    fun setDefaultSource(imageView: GCMRNImageView, defaultSource: ReadableMap?) {
        imageView.setDefaultSource(defaultSource)
    }

    @ReactProp(name = "ninePatchSrc")
    fun setNinePatchSource(view: GCMRNImageView, source: ReadableArray?) {
        view.setNinePatchSource(source)
    }

    @ReactProp(name = "capInsets")
    fun setCapInsets(view: GCMRNImageView, map: ReadableMap?) {
        view.setCapInsets(map)
    }

    @ReactProp(name = "resizeMode")
    fun setResizeMode(view: GCMRNImageView, resizeMode: String?) {
        view.scaleType = ImageResizeMode.toScaleType(resizeMode)
    }

    @ReactProp(name = "loadingIndicatorSrc")
    fun setLoadingIndicatorSource(view: GCMRNImageView, source: String?) {
        // A null or empty source is ignored, so the view keeps any indicator set earlier.
        if (!TextUtils.isEmpty(source)) {
            view.setLoadingIndicatorSource(source)
        }
    }

    @ReactProp(name = "error")
    fun setError(view: GCMRNImageView, errorConfig: ReadableMap?) {
        // A missing map, a missing uri key or an empty uri leaves the error image unchanged.
        if (errorConfig == null || !errorConfig.hasKey("uri")) {
            return
        }
        val uri = errorConfig.getString("uri")
        if (!TextUtils.isEmpty(uri)) {
            view.setError(uri)
        }
    }

    /**
     * The default is true, so removing the prop from JS turns memory cache skipping back on.
     */
    @ReactProp(name = "skipMemoryCache", defaultBoolean = true)
    fun setSkipMemoryCache(view: GCMRNImageView, skip: Boolean) {
        view.skipMemoryCache(skip)
    }

    @ReactProp(name = "diskCacheStrategy")
    fun setDiskCacheStrategy(view: GCMRNImageView, diskCacheStrategy: String?) {
        // Only the exact lowercase strings are recognised; null or any other value leaves the
        // current strategy in place.
        if (TextUtils.equals(diskCacheStrategy, "all")) {
            view.setDiskCacheStrategy(DiskCacheStrategy.ALL)
        } else if (TextUtils.equals(diskCacheStrategy, "none")) {
            view.setDiskCacheStrategy(DiskCacheStrategy.NONE)
        } else if (TextUtils.equals(diskCacheStrategy, "source")) {
            view.setDiskCacheStrategy(DiskCacheStrategy.SOURCE)
        } else if (TextUtils.equals(diskCacheStrategy, "result")) {
            view.setDiskCacheStrategy(DiskCacheStrategy.RESULT)
        }
    }

    @ReactProp(name = "background")
    fun setBackground(view: GCMRNImageView, source: ReadableMap?) {
        if (source != null && source.hasKey("uri")) {
            val uri = source.getString("uri")
            if (!TextUtils.isEmpty(uri)) {
                // The uri is looked up as a local drawable resource name, not loaded as a remote
                // image; if no drawable is found the background stays as it was.
                val drawable = ResourceDrawableIdHelper.getInstance().getResourceDrawable(view.context, uri)
                if (drawable != null) {
                    view.background = drawable
                }
            }
        }
    }

    @ReactProp(name = "borderColor", customType = "Color")
    fun setBorderColor(view: GCMRNImageView, borderColor: Int?) {
        // A cleared color arrives as null and becomes 0, which is fully transparent.
        if (borderColor == null) {
            view.setBorderColor(0)
        } else {
            view.setBorderColor(borderColor)
        }
    }

    @ReactProp(name = "borderWidth")
    fun setBorderWidth(view: GCMRNImageView, borderWidth: Float) {
        // Unlike the radius props, the width is passed on without dp to pixel conversion.
        view.setBorderWidth(borderWidth)
    }

    @ReactProp(name = "roundAsCircle")
    fun setRoundAsCircle(view: GCMRNImageView, roundAsCircle: Boolean) {
        view.setRoundAsCircle(roundAsCircle)
    }

    @ReactProp(name = "roundedCornerRadius")
    fun setRoundedCornerRadius(view: GCMRNImageView, roundedConner: ReadableMap?) {
        if (roundedConner == null) {
            return
        }
        // cornerRadius wins over the per-corner keys; with it absent, each missing corner gets 0,
        // e.g. only cornerTopLeftRadius: 8 rounds just the top-left corner.
        if (roundedConner.hasKey("cornerRadius")) {
            val roundedCornerRadius = PixelUtil.toPixelFromDIP(roundedConner.getDouble("cornerRadius"))
            view.setRoundedCornerRadius(roundedCornerRadius,roundedCornerRadius,roundedCornerRadius,roundedCornerRadius)
        } else {
            val topLeftRoundedCornerRadius = if (roundedConner.hasKey("cornerTopLeftRadius")) PixelUtil.toPixelFromDIP(roundedConner.getDouble("cornerTopLeftRadius")) else 0f
            val topRightRoundedCornerRadius = if (roundedConner.hasKey("cornerTopRightRadius")) PixelUtil.toPixelFromDIP(roundedConner.getDouble("cornerTopRightRadius")) else 0f
            val bottomRightRoundedCornerRadius = if (roundedConner.hasKey("cornerBottomRightRadius")) PixelUtil.toPixelFromDIP(roundedConner.getDouble("cornerBottomRightRadius")) else 0f
            val bottomLeftRoundedCornerRadius = if (roundedConner.hasKey("cornerBottomLeftRadius")) PixelUtil.toPixelFromDIP(roundedConner.getDouble("cornerBottomLeftRadius")) else 0f
            view.setRoundedCornerRadius(topLeftRoundedCornerRadius,topRightRoundedCornerRadius,bottomRightRoundedCornerRadius,bottomLeftRoundedCornerRadius)
        }
    }

    @ReactProp(name = "fadeDuration")
    fun setFadeDuration(view: GCMRNImageView, fadeDuration: Int) {
        view.setFadeDuration(fadeDuration)
    }

    /**
     * Registers four load event types as direct events, pairing each event name with the JS
     * callback prop (onLoadStart, onLoad, onError, onLoadEnd) that receives it.
     */
    override fun getExportedCustomDirectEventTypeConstants(): MutableMap<String, Any>? {
        return MapBuilder.of(
                ImageLoadEvent.eventNameForType(4), MapBuilder.of("registrationName", "onLoadStart"),
                ImageLoadEvent.eventNameForType(2), MapBuilder.of("registrationName", "onLoad"),
                ImageLoadEvent.eventNameForType(1), MapBuilder.of("registrationName", "onError"),
                ImageLoadEvent.eventNameForType(3), MapBuilder.of("registrationName", "onLoadEnd"))
    }

    /**
     * Runs once after all props of an update are set, so the view rebuilds a single time even when
     * many props change together.
     */
    override fun onAfterUpdateTransaction(view: GCMRNImageView) {
        if (UiThreadUtil.isOnUiThread()) {
            view.maybeUpdateView()
        } else {
            // Not on the UI thread: run the update on the main looper.
            Handler(Looper.getMainLooper()).post { view.maybeUpdateView() }
        }
    }
}
