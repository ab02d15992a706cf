/*
 * Bridges a React marker view onto a native map marker. Property setters called from JS store
 * their values in fields, then either push them to the existing Marker2 or, while none exists,
 * call checkAddToMap. That method creates the marker only once a map from addToMap and a valid
 * position are both present. The icon comes from an MRNMapMarkerContent child's bitmap when one is
 * attached, otherwise from the bitmap loaded from the icon URI and scaled to the icon size.
 * Tracking through a MarkerViewChangeTracker is re-evaluated after every change to content,
 * tracker, flag or marker, and an MRNMapCallout child supplies the info window.
 */
package com.meituan.android.mrn.component.map.view.childview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.view.ReactViewGroup;
import com.meituan.android.mrn.component.map.utils.ConvertUtil;
import com.meituan.android.mrn.component.map.utils.DensityUtils;
import com.meituan.android.mrn.component.map.utils.ImageLoader;
import com.meituan.android.mrn.component.map.utils.MRNLog;
import com.meituan.android.mrn.component.map.utils.MapUtils;
import com.meituan.android.mrn.component.map.utils.MarkerViewChangeTracker;
import com.meituan.android.mrn.component.map.view.map.IMRNMapView;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.qcs.android.map.factory.IconFactory;
import com.meituan.qcs.android.map.interfaces.IconProvider;
import com.meituan.qcs.android.map.interfaces.MapObject;
import com.meituan.qcs.android.map.interfaces.Marker2;
import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.android.map.model.LatLng;
import com.meituan.qcs.android.map.model.MarkerOptions2;
import com.meituan.qcs.android.map.model.animation.Animation;
import com.meituan.qcs.android.map.model.animation.TranslateAnimation2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Marker ReactViewGroup,管理MRNMapCallout和MRNMapMarkerContent
 */
public class MRNMarkerView extends ReactViewGroup implements MRNMapChildView {


    /**
     * Set by setViewTracker. While it is null, tryTracksViewChanges leaves the tracking state
     * untouched, so tracking cannot start.
     */
    private MarkerViewChangeTracker mMarkerViewChangeTracker;
    private ThemedReactContext mContext;
    /**
     * Map given by addToMap and cleared by removeFromMap. While it is null, checkAddToMap creates
     * nothing.
     */
    private QcsMap mMap;
    /**
     * Null until checkAddToMap succeeds, and reset to null when the map is replaced or removed.
     * Setters test it to choose between updating the marker in place and trying to create it.
     */
    private Marker2 mMarker;
    private IMRNMapView mMapView;

    /**
     * Assigned only by setPosition after a non-null, valid coordinate, so a rejected coordinate
     * keeps the earlier value.
     */
    private LatLng mPosition;
    private boolean mIsDraggable = false;
    private boolean mIsVisible = true;
    private String mIconUri = null;
    /**
     * URI bitmap after scaling to the current icon size. getMarkerContentBitmap uses it only when
     * no marker content child is attached.
     */
    private Bitmap iconBitmap;
    private Bitmap originIconBitmap; //没有缩放的icon
    private Bitmap mCurrentIcon; //最后使用的icon
    /**
     * MIN_VALUE marks a dimension not yet set through setIconSize. It is passed to
     * ImageLoader.scale unchanged.
     */
    private int mMarkerIconWidth = Integer.MIN_VALUE;
    private int mMarkerIconHeight = Integer.MIN_VALUE;
    private float mAnchorU = 0.5f;
    private float mAnchorV = 1.0f;
    private float mZIndex = 0F;
    private boolean mInfoWindowEnable = true;
    private float mRotateAngle = 0F;
    private boolean mMarkerClickable = false;

    private MRNMapCallout mMarkerCallout;
    private MRNMapMarkerContent mMarkerContent;
    private View mCalloutViewWrap;
    private ImageView mCalloutImageView;

    /**
     * mTracksViewChanges is what JS requested, while isTrackingViewChanges records whether this
     * view is currently registered with the tracker. The two differ until a tracker, a marker and
     * content are all present.
     */
    private boolean mTracksViewChanges = false;
    private boolean isTrackingViewChanges = false;
    /**
     * Requested callout visibility. It changes only inside the runnables posted by showInfoWindow
     * and hideInfoWindow, and checkAddToMap replays it onto a newly created marker.
     */
    private boolean mIsShowInfoWindow = false;

    static {
        PaladinResources.record("2c2edb64beec083841c13e49b9af5e2e");
    }

    public MRNMarkerView(ThemedReactContext context) {
        super(context);
        mContext = context;
    }

    @Override
    public synchronized void addView(View child, int index) {
        if (child instanceof MRNMapMarkerContent) {
            super.addView(child, index);
            mMarkerContent = (MRNMapMarkerContent) child;
            mMarkerContent.setParentMarker(this);
            tryTracksViewChanges();
        } else if (child instanceof MRNMapCallout) {
            mMarkerCallout = (MRNMapCallout) child;
            mMarkerCallout.setParentMarker(this);
            super.addView(child, index);
        }
    }

    @Override
    public synchronized void removeViewAt(int index) {
        View view = getChildAt(index);
        if (view == mMarkerContent) {
            mMarkerContent = null;
            tryTracksViewChanges();
        }
        super.removeViewAt(index);
    }

    public void setParentMapView(IMRNMapView view) {
        mMapView = view;
    }

    /**
     * A missing or invalid coordinate is reported through MRNLog.throwException, and the method
     * returns without touching mPosition.
     */
    public void setPosition(ReadableMap coordinate) {
        LatLng position = ConvertUtil.map2LatLng(coordinate);
        if (null == position) {
            MRNLog.throwException(
                    new IllegalArgumentException("MRNMarker must has position coordinate"),
                    "param");
            return;
        }

        if (!position.isValid()) {
            MRNLog.throwException(
                    new IllegalArgumentException("MRNMarker position coordinate is invalid"),
                    "param");
            return;
        }
        mPosition = position;

        // An existing marker is moved in place. Otherwise the new position may be the last
        // prerequisite missing for creating the marker.
        if (mMarker != null) {
            mMarker.setPosition(mPosition);
        } else {
            checkAddToMap();
        }
    }

    public void setIcon(String uri) {
        // Empty URIs are ignored and keep the previous icon. Setting mIconUri before the
        // asynchronous load finishes makes getMarkerContentBitmap return an empty placeholder icon
        // until the bitmap arrives.
        if (TextUtils.isEmpty(uri) || mContext == null) return;
        mIconUri = uri;
        ImageLoader.with(mContext).loadImage(uri, new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                if (bitmap != null) {
                    // The unscaled original is kept so that setIconSize can rescale from it rather
                    // than from an already scaled copy.
                    originIconBitmap = bitmap;
                    iconBitmap = ImageLoader.scale(originIconBitmap, mMarkerIconWidth, mMarkerIconHeight);
                    if (mMarker != null) {
                        updateMarkerIcon();
                    } else {
                        checkAddToMap();
                    }
                } else {
                    // Even without a bitmap the marker is created; it gets the placeholder icon
                    // because mIconUri is already set.
                    checkAddToMap();
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // On failure an existing marker keeps its current icon, and a missing marker is
                // still created with the placeholder.
                if (mMarker == null) {
                    checkAddToMap();
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });
    }

    public void setIconSize(ReadableMap readableMap) {
        if (readableMap == null || mContext == null) return;
        // Only a dimension that actually changed sets layoutChange. Sending the same width twice
        // therefore rescales and updates only once. Sizes arrive in dp and are converted to pixels
        // with DensityUtils.dip2px.
        boolean layoutChange = false;
        if (ConvertUtil.valueNotNull(readableMap, "width")) {
            int width = DensityUtils.dip2px(mContext, (float) readableMap.getDouble("width"));
            if (width != mMarkerIconWidth) {
                mMarkerIconWidth = width;
                layoutChange = true;
            }
        }

        if (ConvertUtil.valueNotNull(readableMap, "height")) {
            int height = DensityUtils.dip2px(mContext, (float) readableMap.getDouble("height"));
            if (height != mMarkerIconHeight) {
                mMarkerIconHeight = height;
                layoutChange = true;
            }
        }

        if (layoutChange) {
            // Rescaling happens only after a URI bitmap has loaded. Before that, onBitmapLoaded
            // scales with whatever size is current when it runs.
            if (iconBitmap != null) {
                iconBitmap = ImageLoader.scale(originIconBitmap, mMarkerIconWidth, mMarkerIconHeight);
            }
            if (mMarker != null) {
                updateMarkerIcon();
            } else {
                checkAddToMap();
            }
        }
    }

    public void setAnchor(ReadableMap anchorOffset) {
        // A missing u or v keeps its previous value, so {u: 0.2} changes only the horizontal
        // anchor. No marker creation is attempted here; the stored values are read whenever
        // checkAddToMap later runs.
        if (anchorOffset == null) {
            return;
        }
        if (ConvertUtil.valueNotNull(anchorOffset, "u")) {
            mAnchorU = (float) anchorOffset.getDouble("u");
        }
        if (ConvertUtil.valueNotNull(anchorOffset, "v")) {
            mAnchorV = (float) anchorOffset.getDouble("v");
        }
        if (mMarker != null) {
            mMarker.setAnchor(mAnchorU, mAnchorV);
        }
    }

    public void setZIndex(float zIndex) {
        mZIndex = zIndex;
        if (mMarker != null) {
            mMarker.setZIndex(mZIndex);
        } else {
            checkAddToMap();
        }
    }

    public void setInfoWindowEnable(boolean isInfo) {
        mInfoWindowEnable = isInfo;
        if (mMarker != null) {
            mMarker.setInfoWindowEnabled(mInfoWindowEnable);
        } else {
            checkAddToMap();
        }

        // Disabling the info window also hides the callout, so one shown earlier does not stay
        // visible.
        if (!isInfo) {
            hideInfoWindow();
        }
    }

    public void setRotateAngle(float angle) {
        mRotateAngle = angle;
        if (mMarker != null) {
            mMarker.setRotation(mRotateAngle);
        } else {
            checkAddToMap();
        }
    }

    public void setMarkerClickable(boolean isMarkerClickable) {
        mMarkerClickable = isMarkerClickable;
        if (mMarker != null) {
            mMarker.setClickable(mMarkerClickable);
        } else {
            checkAddToMap();
        }
    }

    public void setTracksViewChanges(boolean tracks) {
        mTracksViewChanges = tracks;
        tryTracksViewChanges();
    }

    private void tryTracksViewChanges() {
        // Tracking needs the JS flag and a live marker, plus either marker content or a map that
        // isTencentMap accepts. The tracker is touched only when the computed state differs from
        // isTrackingViewChanges, so repeated calls never register the view twice. Example: content
        // is removed while tracking is on, track becomes false, the view is unregistered and one
        // final icon update is posted.
        boolean track = (isTencentMap() || mMarkerContent != null) && mTracksViewChanges && mMarker != null;
        if (track != isTrackingViewChanges && mMarkerViewChangeTracker != null) {
            isTrackingViewChanges = track;
            if (isTrackingViewChanges) {
                mMarkerViewChangeTracker.addMarkerView(this);
            } else {
                mMarkerViewChangeTracker.removeMarkerView(this);
                // 移除的时候更新一次, 防止目前icon不是最新的
                postUpdateMarkerIcon();
            }
        }
    }

    public void postUpdateMarkerIcon() {
        // Runs updateMarkerIcon later on the view's UI thread instead of inside the caller.
        post(new Runnable() {
            @Override
            public void run() {
                updateMarkerIcon();
            }
        });
    }

    public synchronized void updateMarkerIcon() {
        // The icon is built now, but setIcon runs in a posted runnable. The marker is checked
        // again there because removeFromMap may have cleared it in between. Errors from building
        // the icon are reported through MRNLog rather than thrown to the caller.
        if (mMarker == null) return;
        try {
            final IconProvider iconBitmap = getMarkerContentBitmap();
            MRNMarkerView.this.post(new Runnable() {
                @Override
                public void run() {
                    if (iconBitmap != null && mMarker != null) {
                        mMarker.setIcon(iconBitmap);
                    }
                }
            });
        } catch (Throwable throwable) {
            MRNLog.throwException(throwable, "other");
        }

    }

    public void animateToCoordinate(ReadableMap start, ReadableMap end, int duration) {
        // Does nothing when there is no marker or the end coordinate cannot be read. A readable
        // start coordinate first moves the marker there; otherwise the animation starts from the
        // marker's current position.
        if (mMarker == null) return;
        final LatLng toLatLng = ConvertUtil.map2LatLng(end);
        if (toLatLng == null) {
            return;
        }

        LatLng startLatLng = ConvertUtil.map2LatLng(start);
        final LatLng finalFromLatLng;
        if (startLatLng != null) {
            mMarker.setPosition(startLatLng);
            finalFromLatLng = startLatLng;
        } else {
            finalFromLatLng = mMarker.getPosition();
        }

        // For map type 9 the movement is interpolated here, linearly in latitude and longitude.
        // Example: from (30.0, 120.0) to (30.2, 120.4), fraction 0.5 sets the marker to (30.1,
        // 120.2). Other map types use the SDK's TranslateAnimation2.
        if (mMapView != null && mMapView.getMapType() == 9) {
            ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            animator.setDuration(duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();
                    double latTotal = toLatLng.latitude - finalFromLatLng.latitude;
                    double longitudeTotal = toLatLng.longitude - finalFromLatLng.longitude;
                    if (mMarker != null) {
                        mMarker.setPosition(new LatLng(finalFromLatLng.latitude + latTotal * fraction,
                                finalFromLatLng.longitude + longitudeTotal * fraction));
                    }
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Completion is reported to JS as onMarkerAnimationUpdate with finished set to
                    // true.
                    WritableMap map = Arguments.createMap();
                    map.putBoolean("finished", true);
                    dispatchEvent("onMarkerAnimationUpdate", map);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        } else {
            // TranslateAnimation2 receives only the target, so it starts from wherever the marker
            // sits. That is why the start coordinate was applied with setPosition beforehand.
            final TranslateAnimation2 animation = new TranslateAnimation2(toLatLng);
            animation.setDuration(duration);
            animation.setInterpolator(new LinearInterpolator());
            animation.setListener(new Animation.AnimationListener2() {
                @Override
                public void onAnimationStart() {
                }

                @Override
                public void onAnimationEnd() {
                    WritableMap map = Arguments.createMap();
                    map.putBoolean("finished", true);
                    dispatchEvent("onMarkerAnimationUpdate", map);
                }
            });
            mMarker.startAnimation(animation);
        }
    }

    @Override
    public MapObject getFeature() {
        return mMarker;
    }

    /**
     * 地图和有效位置都就绪后创建Marker
     */
    private void checkAddToMap() {
        // The mMarker == null test stops duplicate markers when several setters call this in a
        // row. Every stored property is copied into the options, so values set before the map or
        // position arrived are not lost.
        if (mMap != null && mMarker == null && mPosition != null && mPosition.isValid()) {
            MarkerOptions2 options = new MarkerOptions2()
                    .setPosition(mPosition)
                    .setDraggable(mIsDraggable)
                    .setZIndex(mZIndex)
                    .setInfoWindowEnabled(mInfoWindowEnable)
                    .setVisible(mIsVisible)
                    .setFastLoad(true)
                    .setAnchor(mAnchorU, mAnchorV)
                    .setSelected(false)
                    .setRotation(mRotateAngle);
            // With neither a content bitmap nor a URI the options get no icon.
            IconProvider iconBitmap = getMarkerContentBitmap();
            if (iconBitmap != null) {
                options.setIcon(iconBitmap);
            }
            mMarker = mMap.addMarker(options);
            if (mMarker != null) {
                // Clickability is applied after creation because the options chain above does not
                // include it.
                mMarker.setClickable(mMarkerClickable);
            } else {
                MRNLog.throwException(new RuntimeException("Map sdk error! marker is null:" + toString()), "other");
            }
            // Replays the last requested callout state onto the new marker.
            if (mIsShowInfoWindow) {
                showInfoWindow();
            } else {
                hideInfoWindow();
            }

            // Creation is the first moment tracking can turn on, since tracking requires a live
            // marker.
            tryTracksViewChanges();
        }
    }

    @Override
    public void addToMap(QcsMap mMap) {
        // A marker left from a previous map is cleared and dropped before rebuilding, so this view
        // never holds two native markers.
        this.mMap = mMap;
        if (mMarker != null) {
            mMarker.clear();
            mMarker = null;
        }
        checkAddToMap();
    }

    @Override
    public void removeFromMap(QcsMap mMap) {
        // The parameter shadows the field, so this test uses the map that was passed in. Nulling
        // the field afterwards makes later setters stop trying to recreate the marker.
        if (mMap != null && mMarker != null) {
            mMarker.clear();
            mMarker = null;
        }
        this.mMap = null;
        // Re-evaluating after the marker is gone makes tryTracksViewChanges compute false, which
        // unregisters the view from the tracker.
        hideInfoWindow();
        tryTracksViewChanges();
    }


    public void setViewTracker(MarkerViewChangeTracker markerViewTracker) {
        mMarkerViewChangeTracker = markerViewTracker;
        tryTracksViewChanges();
    }


    public synchronized IconProvider getMarkerContentBitmap() {
        // 优先使用MarkerContent的icon
        Bitmap iconBitmap = null != mMarkerContent ? mMarkerContent.getMarkerIcon() : this.iconBitmap;
        mCurrentIcon = iconBitmap;
        // Returns null only when there is neither a bitmap nor a URI. While a URI is still loading
        // or has failed, the empty icon from MapUtils is returned instead.
        if (iconBitmap == null) {
            if (TextUtils.isEmpty(mIconUri)) {
                return null;
            } else {
                iconBitmap = MapUtils.getEmptyIcon();
            }
        }

        return IconFactory.fromBitmap(iconBitmap);
    }

    /**
     * 消除Callout的点击事件，使点击Callout时Marker也能响应点击事件
     */
    private View wrapCalloutView() {
        // Returns null when there is no callout or either of its sizes is zero. A cached wrapper
        // is reused only while its width and height equal the callout's current size.
        if (mMarkerCallout == null) return null;

        if (mMarkerCallout.width == 0 || mMarkerCallout.height == 0) {
            return null;
        }

        if (mCalloutViewWrap != null) {
            if (mCalloutViewWrap.getWidth() == mMarkerCallout.width && mCalloutViewWrap.getHeight() == mMarkerCallout.height) {
                return mCalloutViewWrap;
            }
        }

        // The callout is detached first because an Android view can have only one parent.
        ViewGroup parent = (ViewGroup) mMarkerCallout.getParent();
        if (parent != null) {
            parent.removeView(mMarkerCallout);
        }

        //创建一个处理OnTouchEvent的Layout
        InterceptLinearLayout infoWindowLayout = new InterceptLinearLayout(mMarkerCallout.getContext());
        // The resulting nesting is InterceptLinearLayout, then a horizontal LinearLayout, then the
        // callout, with both layouts sized exactly to the callout.
        infoWindowLayout.setOrientation(LinearLayout.VERTICAL);
        infoWindowLayout.setLayoutParams(new LinearLayout.LayoutParams(mMarkerCallout.width, mMarkerCallout.height, 0.0f));
        View empty = new LinearLayout(mMarkerCallout.getContext());
        ((LinearLayout) empty).setOrientation(LinearLayout.HORIZONTAL);
        empty.setLayoutParams(new LinearLayout.LayoutParams(mMarkerCallout.width, mMarkerCallout.height, 0.0f));
        // The touch listener returns false, so it does not consume touches itself.
        infoWindowLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        infoWindowLayout.addView(empty);
        ((LinearLayout) empty).addView(mMarkerCallout);

        // setup the info window immediately
        mCalloutViewWrap = infoWindowLayout;
        // The wrapper is measured at the callout's exact size immediately, rather than waiting for
        // a layout pass.
        mCalloutViewWrap.measure(
                View.MeasureSpec.makeMeasureSpec(mMarkerCallout.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(mMarkerCallout.height, View.MeasureSpec.EXACTLY));

        // Clicks on the wrapper reach the callout's own onClick through onInfoWindowClick.
        infoWindowLayout.setOnMakerClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInfoWindowClick();
            }
        });
        return mCalloutViewWrap;
    }

    public void onClick() {
        dispatchEvent("onMarkerPress", null);
    }

    public void onSelected() {
        dispatchEvent("onMarkerSelected", null);
    }

    public void onDeselected() {
        dispatchEvent("onMarkerDeselected", null);
    }

    public void onInfoWindowClick() {
        if (mMarkerCallout != null) {
            mMarkerCallout.onClick();
        }
    }

    private void dispatchEvent(String eventName, WritableMap map) {
        // Events are addressed by this view's React tag from getId(). The map may be null, as it
        // is for the press and selection events.
        if (mContext == null) return;
        mContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                eventName,
                map
        );
    }

    public View getInfoWindow() {
        // Map types accepted by isTencentMap receive a bitmap snapshot of the callout, and others
        // receive the wrapped live view. getInfoContents returns the same view.
        if (isTencentMap()) {
            return getTencentInfoWindowView();
        } else {
            return wrapCalloutView();
        }
    }

    public View getInfoContents() {
        if (isTencentMap()) {
            return getTencentInfoWindowView();
        } else {
            return wrapCalloutView();
        }
    }

    private View getTencentInfoWindowView() {
        if (mMarkerCallout == null || mMarkerCallout.width <= 0 || mMarkerCallout.height <= 0) {
            return null;
        }
        if (mCalloutImageView == null) {
            mCalloutImageView = new ImageView(mContext);
        }
        // A fresh ARGB_8888 bitmap is drawn on every call so the snapshot reflects the callout's
        // current look, while the ImageView is reused. A 200 × 100 px callout costs 80,000 bytes
        // per call.
        Bitmap bmp = Bitmap.createBitmap(mMarkerCallout.width, mMarkerCallout.height, Bitmap.Config.ARGB_8888);
        Canvas canvasTmp = new Canvas(bmp);
        mMarkerCallout.draw(canvasTmp);
        mCalloutImageView.setImageBitmap(bmp);
        return mCalloutImageView;
    }

    private boolean isTencentMap() {
        // Without a parent map view the marker is never treated as Tencent, which affects tracking
        // and the choice of info window.
        if (mMapView == null) {
            return false;
        }
        return mMapView.getMapType() == 2 ||
                mMapView.getMapType() == 4 ||
                mMapView.getMapType() == 7;
    }

    public int getMarkerIconWidth() {
        // Returns 0 until getMarkerContentBitmap has chosen a real bitmap.
        return mCurrentIcon != null ? mCurrentIcon.getWidth() : 0;
    }

    public int getMarkerIconHeight() {
        return mCurrentIcon != null ? mCurrentIcon.getHeight() : 0;
    }

    public double getLat() {
        // NaN means no valid position has been set yet.
        return mPosition == null ? Double.NaN : mPosition.latitude;
    }

    public double getLng() {
        return mPosition == null ? Double.NaN : mPosition.longitude;
    }

    public float getAnchorU() {
        return mAnchorU;
    }

    public float getAnchorV() {
        return mAnchorV;
    }

    public void tryRefreshInfoWindow() {
        // Re-shows the callout only when it is meant to be visible, so a refresh never reveals a
        // hidden callout.
        if (mIsShowInfoWindow) {
            showInfoWindow();
        }
    }

    public void showInfoWindow() {
        // Posting keeps flag updates and marker calls on the UI thread in the order they were
        // requested. The flag is set even without a marker so that checkAddToMap can replay it
        // later.
        post(new Runnable() {
            @Override
            public void run() {
                mIsShowInfoWindow = true;
                if (mMarker != null) {
                    mMarker.showInfoWindow();
                }
                MRNLog.showCallout();
            }
        });
    }

    public void hideInfoWindow() {
        post(new Runnable() {
            @Override
            public void run() {
                mIsShowInfoWindow = false;
                if (mMarker != null) {
                    mMarker.hideInfoWindow();
                }
            }
        });
    }

    public void setSelect(boolean select) {
        // Selection requested before the marker exists is dropped, since the options always start
        // unselected.
        if (mMarker != null) {
            mMarker.setSelected(select);
        }
    }

    @Override
    public boolean isSelected() {
        // Reports false while no marker exists.
        if (mMarker != null) {
            return mMarker.isSelected();
        }
        return false;
    }
}
