/*
 * Wraps a Tencent Marker behind the IMarker interface and converts coordinates, icons, options and
 * animations between the Meituan and Tencent model types. Title and snippet are kept in the held
 * MarkerOptions, not on the Tencent marker, and each change to them re-runs the info-window
 * refresh. All info-window work is posted to the given View's queue, so it runs later on that
 * view's thread, and it is skipped entirely when the view is null. The constructor registers the
 * marker with the map reached through the UrlFilter, and remove unregisters it. Equality and
 * hashing follow the wrapped Tencent marker.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.meituan.android.paladin.Paladin;
import com.sankuai.meituan.mapsdk.maps.DefaultInfoWindowView;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMarker;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;
import com.sankuai.meituan.mapsdk.maps.model.animation.Animation;
import com.tencent.tencentmap.mapsdk.maps.model.AlphaAnimation;
import com.tencent.tencentmap.mapsdk.maps.model.AnimationListener;
import com.tencent.tencentmap.mapsdk.maps.model.AnimationSet;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.EmergeAnimation;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.RotateAnimation;
import com.tencent.tencentmap.mapsdk.maps.model.ScaleAnimation;
import com.tencent.tencentmap.mapsdk.maps.model.TranslateAnimation;

class MarkerAdapter implements IMarker {
    static {
        Paladin.record("8f7a32648fc1f1a4d5f9c41666c8569a");
    }

    /**
     * Holds nearly all marker state; most methods read or write it directly.
     */
    private Marker marker;
    /**
     * Source of title and snippet, and the position fallback when the Tencent marker reports none;
     * setMarkerOptions replaces it.
     */
    private MarkerOptions options;
    /**
     * Its map field is used to register and unregister the marker and to read the user's
     * InfoWindowAdapter; it also receives the adapter chosen in updateInfoWindow.
     */
    private UrlFilter mapAdapter;

    /**
     * Used only as a queue for posted Runnables; when null, showInfoWindow and refreshInfoWindow
     * do nothing.
     */
    private View view;
    /**
     * Stays null until the Runnable posted in the constructor runs; updateInfoWindow writes into
     * it and so must run after that.
     */
    private DefaultInfoWindowView infoWindowView;

    MarkerAdapter(Marker marker, MarkerOptions options, UrlFilter mapAdapter, View view) {
        this.marker = marker;
        this.options = options;
        this.mapAdapter = mapAdapter;
        this.view = view;
        if (this.view != null) {
            // This creation is posted before the refresh at the end of the constructor, so on the
            // view's queue it runs first and the default view exists when the refresh needs it.
            this.view.post(new Runnable() {
                @Override
                public void run() {
                    infoWindowView = new DefaultInfoWindowView(view.getContext());
                }
            });
        }

        // Pairs the Tencent marker with this adapter in the map's registry; remove undoes the
        // pairing.
        this.mapAdapter.map.addMarker(this.marker, this);

        // Pushes the initial title and snippet from the options into the info window.
        this.refreshInfoWindow();
    }

    @Override
    public void remove() {
        // The marker is taken off the Tencent map first and then dropped from the map's registry.
        marker.remove();
        mapAdapter.map.removeMarker(marker);
    }

    @Override
    public void setTag(Object object) {
        marker.setTag(object);
    }

    @Override
    public Object getTag() {
        return marker.getTag();
    }

    @Override
    public String getId() {
        return marker.getId();
    }

    @Override
    public LatLng getPosition() {
        com.tencent.tencentmap.mapsdk.maps.model.LatLng latLng = marker.getPosition();
        // A null Tencent position falls back to the position held in the options, which is the one
        // given at creation or by the last setMarkerOptions.
        if (latLng == null) {
            return options.getPosition();
        }
        return MapModelConverter.toMeituanLatLng(latLng);
    }

    @Override
    public void setPosition(@NonNull LatLng latLng) {
        // A null argument is ignored in spite of @NonNull. Any exception from the Tencent call is
        // printed and not rethrown, so the marker keeps its old position.
        if (latLng == null) {
            return;
        }

        try {
            marker.setPosition(new com.tencent.tencentmap.mapsdk.maps.model.LatLng(latLng.latitude, latLng.longitude));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getTitle() {
        return options.getTitle();
    }

    @Override
    public void setTitle(@NonNull String title) {
        // Only the held options change; the info window picks up the new title through getTitle in
        // the posted refresh.
        options.title(title);
        this.refreshInfoWindow();
    }

    @Override
    public String getSnippet() {
        return options.getSnippet();
    }

    @Override
    public void setSnippet(@NonNull String snippet) {
        options.snippet(snippet);
        this.refreshInfoWindow();
    }

    @Override
    public void setIcon(@NonNull BitmapDescriptor icon) {
        if (icon == null) {
            return;
        }

        try {
            // The Meituan descriptor's bitmap is rewrapped as a Tencent descriptor. A failure
            // during conversion is printed, and the marker keeps its old icon.
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon.getBitmap()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setAnchor(float anchorU, float anchorV) {
        marker.setAnchor(anchorU, anchorV);
    }

    @Override
    public boolean isDraggable() {
        return marker.isDraggable();
    }

    @Override
    public void setDraggable(boolean draggable) {
        marker.setDraggable(draggable);
    }

    @Override
    public void setMarkerOptions(MarkerOptions options) {
        // Unlike setTitle and setSnippet, this does not refresh the info window, so a new title or
        // snippet shows only after the next show or refresh.
        this.options = options;
        marker.setMarkerOptions(MapModelConverter.toTencentMarkerOptions(options));
    }

    @Override
    public MarkerOptions getOptions(Context context) {
        // The options are rebuilt from the Tencent marker, and title and snippet are then
        // overwritten from the held options, because those two are kept only there. If the
        // converter yields null, the result is null.
        MarkerOptions markerOptions = MapModelConverter.toMeituanMarkerOptions(context, marker.getOptions());
        if (markerOptions != null) {
            markerOptions.title(getTitle());
            markerOptions.snippet(getSnippet());
        }
        return markerOptions;
    }

    @Override
    public void setToTop() {
    }

    @Override
    public void showInfoWindow() {
        // updateInfoWindow runs before the Tencent call so that the map already has the right
        // adapter when the window is drawn.
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (marker != null) {
                        updateInfoWindow();
                        marker.showInfoWindow();
                    }
                }
            });
        }
    }

    @Override
    public void refreshInfoWindow() {
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (marker != null) {
                        updateInfoWindow();
                        marker.refreshInfoWindow();
                    }
                }
            });
        }
    }

    @Override
    public void hideInfoWindow() {
        // Not posted, unlike show and refresh, so it acts at once; a show still waiting on the
        // queue can reopen the window afterwards.
        marker.hideInfoWindow();
    }

    @Override
    public boolean isInfoWindowShown() {
        return marker.isInfoWindowShown();
    }

    @Override
    public boolean isVisible() {
        return marker.isVisible();
    }

    @Override
    public void setVisible(boolean visible) {
        // The info window is hidden before the marker goes invisible so that it is not left open
        // over a hidden marker.
        if (!visible) {
            hideInfoWindow();
        }
        marker.setVisible(visible);
    }

    @Override
    public void setRotateAngle(float rotateAngle) {
        marker.setRotation(rotateAngle);
    }

    @Override
    public void destroy() {
        // destroy has the same effect as remove.
        remove();
    }

    @Override
    public void startAnimation(Animation animation) {
        try {
            if (animation == null) {
                return;
            }
            // Stays null if the type matches no case, and then nothing is started.
            com.tencent.tencentmap.mapsdk.maps.model.Animation mAnimation = null;
            // Each case casts to the Meituan subclass that matches the reported type.
            switch (animation.getType()) {
                case TRANSLATE:
                    mAnimation = new TranslateAnimation(MapModelConverter.toTencentLatLng(((com.sankuai.meituan.mapsdk.maps.model.animation.TranslateAnimation) animation).getTarget()));
                    break;
                case ALPHA:
                    mAnimation = new AlphaAnimation(((com.sankuai.meituan.mapsdk.maps.model.animation.AlphaAnimation) animation).getFromAlpha(), ((com.sankuai.meituan.mapsdk.maps.model.animation.AlphaAnimation) animation).getToAlpha());
                    break;
                case ROTATE:
                    mAnimation = new RotateAnimation(((com.sankuai.meituan.mapsdk.maps.model.animation.RotateAnimation) animation).getFromdegree(), ((com.sankuai.meituan.mapsdk.maps.model.animation.RotateAnimation) animation).getTodegree(),
                            ((com.sankuai.meituan.mapsdk.maps.model.animation.RotateAnimation) animation).getPivotx(), ((com.sankuai.meituan.mapsdk.maps.model.animation.RotateAnimation) animation).getPivoty(), ((com.sankuai.meituan.mapsdk.maps.model.animation.RotateAnimation) animation).getPivotz());
                    break;
                case SCALE:
                    mAnimation = new ScaleAnimation(((com.sankuai.meituan.mapsdk.maps.model.animation.ScaleAnimation) animation).getFromX(), ((com.sankuai.meituan.mapsdk.maps.model.animation.ScaleAnimation) animation).getToX(),
                            ((com.sankuai.meituan.mapsdk.maps.model.animation.ScaleAnimation) animation).getFromY(), ((com.sankuai.meituan.mapsdk.maps.model.animation.ScaleAnimation) animation).getToY());
                    break;
                case EMERGE:
                    mAnimation = new EmergeAnimation(MapModelConverter.toTencentLatLng(((com.sankuai.meituan.mapsdk.maps.model.animation.EmergeAnimation) animation).getTarget()));
                    break;
                case SET:
                    // Children keep only their constructor values. Duration, interpolator and
                    // listener below are applied to the set alone. A child that is none of the
                    // five classes tested is skipped.
                    mAnimation = new AnimationSet(((com.sankuai.meituan.mapsdk.maps.model.animation.AnimationSet) animation).isShareInterpolator());
                    for (Animation animation1 : ((com.sankuai.meituan.mapsdk.maps.model.animation.AnimationSet) animation).getAnimationList()) {
                        if (animation1 instanceof com.sankuai.meituan.mapsdk.maps.model.animation.AlphaAnimation) {
                            com.tencent.tencentmap.mapsdk.maps.model.AlphaAnimation mAlphaAnimation = new com.tencent.tencentmap.mapsdk.maps.model.AlphaAnimation(((com.sankuai.meituan.mapsdk.maps.model.animation.AlphaAnimation) animation1).getFromAlpha(), ((com.sankuai.meituan.mapsdk.maps.model.animation.AlphaAnimation) animation1).getToAlpha());
                            ((AnimationSet) mAnimation).addAnimation(mAlphaAnimation);
                        } else if (animation1 instanceof com.sankuai.meituan.mapsdk.maps.model.animation.RotateAnimation) {
                            com.tencent.tencentmap.mapsdk.maps.model.RotateAnimation mRotateAnimation = new com.tencent.tencentmap.mapsdk.maps.model.RotateAnimation(((com.sankuai.meituan.mapsdk.maps.model.animation.RotateAnimation) animation1).getFromdegree(), ((com.sankuai.meituan.mapsdk.maps.model.animation.RotateAnimation) animation1).getTodegree(),
                                    ((com.sankuai.meituan.mapsdk.maps.model.animation.RotateAnimation) animation1).getPivotx(), ((com.sankuai.meituan.mapsdk.maps.model.animation.RotateAnimation) animation1).getPivoty(), ((com.sankuai.meituan.mapsdk.maps.model.animation.RotateAnimation) animation1).getPivotz());
                            ((AnimationSet) mAnimation).addAnimation(mRotateAnimation);
                        } else if (animation1 instanceof com.sankuai.meituan.mapsdk.maps.model.animation.ScaleAnimation) {
                            com.tencent.tencentmap.mapsdk.maps.model.ScaleAnimation mScaleAnimation = new com.tencent.tencentmap.mapsdk.maps.model.ScaleAnimation(((com.sankuai.meituan.mapsdk.maps.model.animation.ScaleAnimation) animation1).getFromX(), ((com.sankuai.meituan.mapsdk.maps.model.animation.ScaleAnimation) animation1).getToX(),
                                    ((com.sankuai.meituan.mapsdk.maps.model.animation.ScaleAnimation) animation1).getFromY(), ((com.sankuai.meituan.mapsdk.maps.model.animation.ScaleAnimation) animation1).getToY());
                            ((AnimationSet) mAnimation).addAnimation(mScaleAnimation);
                        } else if (animation1 instanceof com.sankuai.meituan.mapsdk.maps.model.animation.TranslateAnimation) {
                            com.tencent.tencentmap.mapsdk.maps.model.TranslateAnimation mTranslateAnimation = new com.tencent.tencentmap.mapsdk.maps.model.TranslateAnimation(MapModelConverter.toTencentLatLng(((com.sankuai.meituan.mapsdk.maps.model.animation.TranslateAnimation) animation1).getTarget()));
                            ((AnimationSet) mAnimation).addAnimation(mTranslateAnimation);
                        } else if (animation1 instanceof com.sankuai.meituan.mapsdk.maps.model.animation.EmergeAnimation) {
                            com.tencent.tencentmap.mapsdk.maps.model.EmergeAnimation mEmergeAnimation = new com.tencent.tencentmap.mapsdk.maps.model.EmergeAnimation(MapModelConverter.toTencentLatLng(((com.sankuai.meituan.mapsdk.maps.model.animation.EmergeAnimation) animation1).getTarget()));
                            ((AnimationSet) mAnimation).addAnimation(mEmergeAnimation);
                        }
                    }
                    break;
            }
            if (mAnimation != null) {
                // A zero or negative duration leaves the Tencent default in place.
                if (animation.getDuration() > 0) {
                    mAnimation.setDuration(animation.getDuration());
                }

                if (animation.getInterpolator() != null) {
                    mAnimation.setInterpolator(animation.getInterpolator());
                }

                // The Meituan listener is wrapped so that Tencent start and end events reach it.
                com.sankuai.meituan.mapsdk.maps.model.animation.Animation.AnimationListener listener = animation.getAnimationListener();
                if (listener != null) {
                    mAnimation.setAnimationListener(new AnimationListener() {
                        @Override
                        public void onAnimationStart() {
                            listener.onAnimationStart();
                        }

                        @Override
                        public void onAnimationEnd() {
                            listener.onAnimationEnd();
                        }
                    });
                }

                // The animation must be attached before startAnimation, which plays whatever is
                // attached. Any exception above, such as a failed cast, is printed and not
                // rethrown.
                marker.setAnimation(mAnimation);
                marker.startAnimation();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public float getZIndex() {
        return marker.getZIndex();
    }

    @Override
    public void setZIndex(float zIndex) {
        marker.setZIndex(zIndex);
    }

    @Override
    public void setFixingPoint(int x, int y) {
        try {
            // Exceptions from the Tencent call are printed and not rethrown.
            marker.setFixingPoint(x, y);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setClickable(boolean enable) {
        marker.setClickable(enable);
    }

    @Override
    public void setInfoWindowEnable(boolean enable) {
        marker.setInfoWindowEnable(enable);
    }

    @Override
    public boolean isInfoWindowEnable() {
        return marker.isInfoWindowEnable();
    }

    @Override
    public Object getPlatformMarker() {
        // Exposes the wrapped Tencent Marker to callers that need the platform API directly.
        return marker;
    }

    @SuppressWarnings({"deprecation", "RedundantIfStatement"})
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MarkerAdapter that = (MarkerAdapter) o;
        // Two adapters are equal when they wrap equal Tencent markers, which matches hashCode
        // below.
        if (!marker.equals(that.marker)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return marker.hashCode();
    }

    /**
     * Falls back to the default info window view when the map's adapter supplies no view for this marker.
     */
    private void updateInfoWindow() {
        // The adapter is read from the map on every call, so a replacement set there is picked up
        // at the next show or refresh.
        MTMap.InfoWindowAdapter adapter = mapAdapter.map.getInfoWindowAdapter();
        // && binds tighter than ||, so the fallback is used when there is no adapter or when both
        // methods return null. Each test builds a fresh Meituan Marker wrapper, so the user
        // adapter sees a new wrapper object every time.
        if (adapter == null || adapter.getInfoWindow(createMarker()) == null && adapter.getInfoContents(createMarker()) == null) {
            this.infoWindowView.setTitle(this.getTitle());
            this.infoWindowView.setSnippet(this.getSnippet());

            // The substitute returns the filled default view as the whole window and supplies no
            // contents view.
            adapter = new MTMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(com.sankuai.meituan.mapsdk.maps.model.Marker marker) {
                    return infoWindowView;
                }

                @Override
                public View getInfoContents(com.sankuai.meituan.mapsdk.maps.model.Marker marker) {
                    return null;
                }
            };
        }

        // Either the user's own adapter or the substitute is installed on the UrlFilter. The map's
        // adapter itself is never replaced, so the check above repeats on each refresh.
        mapAdapter.setInfoWindowAdapter(adapter);
    }

    private com.sankuai.meituan.mapsdk.maps.model.Marker createMarker() {
        // Wraps this adapter in a new Meituan Marker so the user's InfoWindowAdapter receives the
        // Meituan type.
        return new com.sankuai.meituan.mapsdk.maps.model.Marker(this);
    }
}
