/*
 * Wraps the base image view so that every fluent setter returns this subclass type and analytics
 * can be attached to the view. All setters pass straight to the base class and cast the result
 * back, so loading, placeholders, shape and fade behaviour are not changed here. Analytics state
 * sits in one overlay object built at field initialisation, and every GAViewDotter method forwards
 * to it. Clicks are reported only while a click listener is set, and the image monitor gets a
 * ResumeSchemeReport for each call.
 */
package com.dianping.imagemanager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.dianping.imagemanager.utils.BitmapProcessor;
import com.dianping.imagemanager.utils.ImageLoadListener;
import com.dianping.imagemanager.utils.LoadingStateListener;
import com.dianping.imagemanager.utils.monitor.MonitorParams;
import com.dianping.imagemanager.utils.monitor.PhotoReport;
import com.dianping.imagemanager.utils.monitor.ResumeSchemeReport;
import com.dianping.judas.interfaces.GAViewDotter;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.GAUserInfo;
import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.channel.EventName;

/**
 * Implementing GAViewDotter lets analytics code read the tag, bid and event info from the view
 * itself. Each fluent override narrows its return type so chained calls keep this type without
 * casts at the call site.
 */
public class DPNetworkImageView extends DPImageView implements GAViewDotter {

    /**
     * Holds the last listener given to setOnClickListener; null means no listener, and
     * performClick then skips the click report.
     */
    private View.OnClickListener clickListener;
    /**
     * Public and created before gaDotter, so it is already non-null when it is passed to the
     * OverlayManager constructor below.
     */
    public GAUserInfo gaUserInfo = new GAUserInfo();
    /**
     * Field initialisers run after the base constructor returns, so gaDotter is null while
     * DPImageView's constructor is still running and set once each constructor below has finished
     * its super call.
     */
    private com.dianping.judas.OverlayManager gaDotter = new com.dianping.judas.OverlayManager(this, gaUserInfo);

    // Registers this class with the Paladin SDK
    static {
        com.meituan.android.paladin.b.a("afdde8a26a829e818057f691825715f0");
    }

    /**
     * Routes to enableProgressPrintView, which calls super.enableProgressPrint directly, so the
     * two methods do not recurse into each other.
     */
    @Override
    public DPImageView enableProgressPrint(boolean enable) {
        return enableProgressPrintView(enable);
    }

    public DPNetworkImageView(Context context) {
        super(context);
    }

    public DPNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DPNetworkImageView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The listener is passed to the base class first and then recorded. Passing null clears the
     * record, which turns off click reporting.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        clickListener = listener;
    }

    /**
     * Any exception from the analytics call is caught and printed, so a reporting failure never
     * stops the click. super.performClick runs in every case and its result is returned unchanged.
     */
    @Override
    public boolean performClick() {
        if (clickListener != null){
            //action statics
            try {
                GAHelper.instance().statisticsEvent(this, Integer.MAX_VALUE, null, "click", EventName.MGE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.performClick();
    }

    /**
     * All setGAString overloads forward to gaDotter. The getters below read values back from
     * gaDotter as well, not from the gaUserInfo field directly.
     */
    public void setGAString(String valObj) {
        gaDotter.setGAString(valObj);
    }

    public void setGAString(String mod, String act) {
        gaDotter.setGAString(mod, act);
    }

    public void setGAString(String mod, String act, int cat) {
        gaDotter.setGAString(mod, act, cat);
    }

    public void setGAString(String mod, GAUserInfo info) {
        gaDotter.setGAString(mod, info);
    }

    /**
     * Reads the tag from the overlay object, so it reflects whichever setGAString overload was
     * called last.
     */
    @Override
    public String getGAString() {
        return gaDotter.getGAString();
    }

    @Override
    public GAUserInfo getGAUserInfo() {
        return gaDotter.getGAUserInfo();
    }

    /**
     * Bids are stored per EventType. A bid set for one type is read back by getBid only with that
     * same type.
     */
    @Override
    public void setBid(String event, GAViewDotter.EventType type) {
        gaDotter.setBid(event, type);
    }

    @Override
    public String getBid(GAViewDotter.EventType type) {
        return gaDotter.getBid(type);
    }

    /**
     * Event info is likewise keyed by EventType, matching the getter below.
     */
    @Override
    public void setEventInfo(EventInfo info, GAViewDotter.EventType type) {
        gaDotter.setEventInfo(info, type);
    }

    @Override
    public EventInfo getEventInfo(GAViewDotter.EventType type) {
        return gaDotter.getEventInfo(type);
    }

    /**
     * Each override from here on calls the base method and casts its result. The cast needs the
     * base method to return this view; any other object would throw ClassCastException.
     */
    @Override
    public DPNetworkImageView setImageWithAssetCache(String imagePath, String imageName, CacheType cacheType) {
        return (DPNetworkImageView) super.setImageWithAssetCache(imagePath, imageName, cacheType);
    }

    /**
     * The setImage overloads differ only in which of cacheType and bitmapWidth they pass, leaving
     * the rest to the base defaults.
     */
    @Override
    public DPNetworkImageView setImage(String url) {
        return (DPNetworkImageView) super.setImage(url);
    }

    @Override
    public DPNetworkImageView setImage(String url, CacheType cacheType) {
        return (DPNetworkImageView) super.setImage(url, cacheType);
    }

    @Override
    public DPNetworkImageView setImage(String url, CacheType cacheType, int bitmapWidth) {
        return (DPNetworkImageView) super.setImage(url, cacheType, bitmapWidth);
    }

    @Override
    public DPNetworkImageView setImage(String url, int bitmapWidth) {
        return (DPNetworkImageView) super.setImage(url, bitmapWidth);
    }

    /**
     * The fluent form of enableProgressPrint. The overridden enableProgressPrint above delegates
     * here, so both names reach the same base call.
     */
    public DPNetworkImageView enableProgressPrintView(boolean enable) {
        return (DPNetworkImageView) super.enableProgressPrint(enable);
    }

    @Override
    public DPNetworkImageView setRequireBeforeAttach(boolean requireBeforeAttach) {
        return (DPNetworkImageView) super.setRequireBeforeAttach(requireBeforeAttach);
    }

    /**
     * Argument order for the three-int form is error, empty, loading. The five-int form below adds
     * a load-success placeholder at the front and a loading layout before the loading id.
     */
    @Override
    public DPNetworkImageView setPlaceholders(int errorResId, int emptyResId, int loadingResId) {
        return (DPNetworkImageView) super.setPlaceholders(errorResId, emptyResId, loadingResId);
    }

    @Override
    public DPNetworkImageView setPlaceholders(int loadSuccessPlaceHolderResId, int errorResId, int emptyResId, int loadingLayoutId, int loadingResId) {
        return (DPNetworkImageView) super.setPlaceholders(loadSuccessPlaceHolderResId, errorResId, emptyResId, loadingLayoutId, loadingResId);
    }

    @Override
    public DPNetworkImageView setPlaceholder(int state, int drawId) {
        return (DPNetworkImageView) super.setPlaceholder(state, drawId);
    }

    /**
     * The three-Drawable form starts with the load-success placeholder and has no loading slot.
     * This is a different order from the three-int form, so swapping types between overloads moves
     * each value to another state.
     */
    @Override
    public DPNetworkImageView setPlaceholders(Drawable loadSuccessPlaceHolderDrawable, Drawable errorDrawable, Drawable emptyDrawable) {
        return (DPNetworkImageView) super.setPlaceholders(loadSuccessPlaceHolderDrawable, errorDrawable, emptyDrawable);
    }

    @Override
    public DPNetworkImageView setPlaceholders(Drawable loadSuccessPlaceHolderDrawable, Drawable errorDrawable, Drawable emptyDrawable, Drawable loadingLayout, Drawable loadingDrawable) {
        return (DPNetworkImageView) super.setPlaceholders(loadSuccessPlaceHolderDrawable, errorDrawable, emptyDrawable, loadingLayout, loadingDrawable);
    }

    @Override
    public DPNetworkImageView setPlaceholder(int state, Drawable drawable) {
        return (DPNetworkImageView) super.setPlaceholder(state, drawable);
    }

    @Override
    public DPNetworkImageView setPlaceholderAnimation(int state, int animationId) {
        return (DPNetworkImageView) super.setPlaceholderAnimation(state, animationId);
    }

    @Override
    public DPNetworkImageView setPlaceholderAnimation(int state, Animation animation) {
        return (DPNetworkImageView) super.setPlaceholderAnimation(state, animation);
    }

    @Override
    public DPNetworkImageView setPlaceholderScaleType(ImageView.ScaleType scaleType) {
        return (DPNetworkImageView) super.setPlaceholderScaleType(scaleType);
    }

    @Override
    public DPNetworkImageView setPlaceholderBackgroundColor(int color) {
        return (DPNetworkImageView) super.setPlaceholderBackgroundColor(color);
    }

    @Override
    public DPNetworkImageView setImageModule(String module) {
        return (DPNetworkImageView) super.setImageModule(module);
    }

    /**
     * Both listener setters are marked deprecated but still forward to the base class unchanged.
     */
    @Override
    @Deprecated
    public DPNetworkImageView setOnLoadingListener(LoadingStateListener onLoadingListener) {
        return (DPNetworkImageView) super.setOnLoadingListener(onLoadingListener);
    }

    @Override
    @Deprecated
    public DPNetworkImageView setOnLoadChangeListener(ImageLoadListener onLoadChangeListener) {
        return (DPNetworkImageView) super.setOnLoadChangeListener(onLoadChangeListener);
    }

    @Override
    public DPNetworkImageView setImageProcessor(BitmapProcessor processor) {
        return (DPNetworkImageView) super.setImageProcessor(processor);
    }


    /**
     * Reload and forced-download flags are only passed on; their effect on caching belongs to the
     * base class.
     */
    @Override
    public DPNetworkImageView setNeedReload(boolean needReload) {
        return (DPNetworkImageView) super.setNeedReload(needReload);
    }

    @Override
    public DPNetworkImageView setForceDownload(boolean forceDownload) {
        return (DPNetworkImageView) super.setForceDownload(forceDownload);
    }

    /**
     * The shape setters from here through setBorderStrokeColor pass arguments through unchanged.
     * The boolean overloads name the corners in the order top-left, top-right, bottom-left,
     * bottom-right.
     */
    @Override
    public DPNetworkImageView setIsCircle(boolean isCircle) {
        return (DPNetworkImageView) super.setIsCircle(isCircle);
    }

    @Override
    public DPNetworkImageView setCornerRadius(float cornerRadius) {
        return (DPNetworkImageView) super.setCornerRadius(cornerRadius);
    }

    @Override
    public DPNetworkImageView setCornerRadius(int corner, float cornerRadius) {
        return (DPNetworkImageView) super.setCornerRadius(corner, cornerRadius);
    }

    @Override
    public DPNetworkImageView setCornerRadius(float cornerRadius, boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        return (DPNetworkImageView) super.setCornerRadius(cornerRadius, topLeft, topRight, bottomLeft, bottomRight);
    }

    @Override
    public DPNetworkImageView setCornerRadius(int corner, float cornerRadius, boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        return (DPNetworkImageView) super.setCornerRadius(corner, cornerRadius, topLeft, topRight, bottomLeft, bottomRight);
    }

    @Override
    public DPNetworkImageView setBorderStrokeWidth(float strokeWidth) {
        return (DPNetworkImageView) super.setBorderStrokeWidth(strokeWidth);
    }

    @Override
    public DPNetworkImageView setBorderStrokeWidth(int corner, float strokeWidth) {
        return (DPNetworkImageView) super.setBorderStrokeWidth(corner, strokeWidth);
    }

    @Override
    public DPNetworkImageView setBorderStrokeColor(int borderStrokeColor) {
        return (DPNetworkImageView) super.setBorderStrokeColor(borderStrokeColor);
    }

    /**
     * The two-argument form leaves the size type to the base class default. The three-argument
     * form passes type explicitly.
     */
    @Override
    public DPNetworkImageView setImageSize(int type, int width, int height) {
        return (DPNetworkImageView) super.setImageSize(type, width, height);
    }

    @Override
    public DPNetworkImageView setImageSize(int width, int height) {
        return (DPNetworkImageView) super.setImageSize(width, height);
    }

    @Override
    public DPNetworkImageView setRequestOption(RequestOption requestOption) {
        return (DPNetworkImageView) super.setRequestOption(requestOption);
    }

    /**
     * Fade-in duration and the fade-in flag are set separately; whether a duration applies while
     * fading is disabled is decided by the base class.
     */
    @Override
    public DPNetworkImageView setFadeInDuration(int fadeInDuration) {
        return (DPNetworkImageView) super.setFadeInDuration(fadeInDuration);
    }

    @Override
    public DPNetworkImageView setFadeInDisplayEnabled(boolean fadeInDisplayEnabled) {
        return (DPNetworkImageView) super.setFadeInDisplayEnabled(fadeInDisplayEnabled);
    }

    /**
     * Each call creates a fresh ResumeSchemeReport from the given params, so no report object is
     * shared between loads.
     */
    @Override
    protected PhotoReport buildPicMonitorTask(MonitorParams params) {
        return new ResumeSchemeReport(params);
    }
}
