/*
 * Represents one map marker as a React view. Props are cached in fields and copied into
 * MarkerOptions when addToMap creates the Marker, and after that each setter also updates the live
 * Marker. The icon starts as a bundled resource and can be replaced by a bitmap loaded from a URI
 * through Picasso, or by a snapshot of an RNMarkerContent child through updateIcon. An RNCallout
 * child is wrapped in a fixed-size LinearLayout. That wrapper is handed to the BaseRNMapView as
 * the marker's custom callout, either in addToMap or in refreshCallout, so setMapView has to be
 * called before either one for the callout to attach.
 */
package com.sankuai.meituan.mapsdk.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dianping.dppos.R;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.views.view.ReactViewGroup;
import com.meituan.android.paladin.Paladin;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;
import com.sankuai.meituan.mapsdk.mapview.BaseRNMapView;
import com.sankuai.meituan.mapsdk.overlay.markerref.RNCallout;
import com.sankuai.meituan.mapsdk.overlay.markerref.RNMarkerContent;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class RNMarker extends ReactViewGroup implements MapOverlay {

    private LatLng position;
    /**
     * This is the default icon until a finished setIcon download or updateIcon replaces it.
     * addToMap uses whatever descriptor is held at that moment.
     */
    private BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(Paladin.traceResource(R.drawable.ic_rn_default_marker));

    /**
     * Starts as an empty map, so getExtData returns a map even before JS sets extData.
     */
    private ReadableMap extData = new WritableNativeMap();
    private String title = "";
    private float zIndex = 0.0f;
    /**
     * Anchor fractions of the icon. The defaults u=0.5 and v=1.0 put the icon's bottom-center on
     * the coordinate.
     */
    private float anchorX = 0.5f;
    private float anchorY = 1.0f;
    private boolean canShowCallout = true;
    /**
     * addToMap casts calloutOffsetY to int for the info window offset, so 12.7 becomes 12.
     */
    float calloutOffsetX = 0f;
    float calloutOffsetY = 0f;

    private MTMap map;
    private Marker marker;
    // Picasso holds targets weakly, so the icon's target is kept here until it is called.
    private Target iconTarget;
    private RNCallout callout;
    private RNMarkerContent content;

    private BaseRNMapView mapView;

    private MarkerOptions markerOptions;
    private View calloutView;

    static {
        Paladin.trace("d4d075b288f8cab911bf9393dbfd9a57");
    }

    public RNMarker(Context context) {
        super(context);
    }

    public Marker getMarker() {
        return marker;
    }

    /**
     * Returns null until addToMap has created the marker.
     */
    public
    @Nullable
    String getMarkerId() {
        if (marker != null) {
            return marker.getId();
        } else {
            return null;
        }
    }

    public void setCoordinate(ReadableMap p) {
        position = new LatLng(p.getDouble("latitude"), p.getDouble("longitude"));
        if (marker != null) {
            marker.setPosition(position);
        }
    }

    /**
     * This is the command form: the icon URI is the first element of the command arguments.
     */
    public void setIcon(ReadableArray args) {
        String uri = args.getString(0);
        setIcon(uri);
    }

    public void setIcon(String uri) {
        // A null or empty URI leaves the current icon unchanged.
        if (TextUtils.isEmpty(uri))
            return;
        // Picasso calls the target back with the decoded bitmap. The descriptor is built on the UI
        // thread and saved in bitmapDescriptor, so it also applies if addToMap runs after the load
        // finishes.
        Picasso.with(getContext()).load(uri).into(iconTarget = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                if (bitmap != null) {
                    UiThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
                            if (marker != null) {
                                marker.setIcon(bitmapDescriptor);
                            }
                        }
                    });
                }
            }

            @Override
            public void onBitmapFailed(Drawable drawable) {

            }

            @Override
            public void onPrepareLoad(Drawable drawable) {

            }
        });
    }

    @Override
    public void addView(View child, int index) {
        // Callout and content children are kept as fields and linked back to this marker, not
        // added as ordinary children. Any other child goes through the normal ViewGroup path.
        if (child instanceof RNCallout) {
            callout = (RNCallout) child;
            callout.setMarker(this);
            // Builds the wrapper right away. It returns null and leaves calloutView as it was
            // while the callout still has no size.
            createCalloutView();
        } else if (child instanceof RNMarkerContent) {
            content = (RNMarkerContent) child;
            content.setMarker(this);
        } else {
            super.addView(child, index);
        }
    }


    public View createCalloutView() {
        // A zero width or height means the callout has not been sized yet. Nothing is built and
        // any earlier calloutView is kept.
        if (callout == null || callout.iconHeight == 0 || callout.iconWidth == 0) {
            return null;
        }
        // Two nested LinearLayouts of exactly the callout's size wrap it. For example, a 200x80
        // callout gives a 200x80 root and a 200x80 inner row.
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(callout.iconWidth, callout.iconHeight, 0);
        root.setLayoutParams(params);
        root.setBackground(new BitmapDrawable());

        LinearLayout view = new LinearLayout(getContext());
        view.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(callout.iconWidth, callout.iconHeight, 0);
        view.setLayoutParams(viewParams);

        root.addView(view);

        // A rebuild moves the callout out of the previous wrapper first.
        if (callout.getParent() != null) {
            ((ViewGroup) callout.getParent()).removeView(callout);
        }
        view.addView(callout);

        calloutView = root;
        // The wrapper is not attached to any parent here. Measuring it with EXACTLY specs fixes
        // its size to the callout's pixel dimensions before it is handed to the map.
        calloutView.measure(View.MeasureSpec.makeMeasureSpec(callout.iconWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(callout.iconHeight, View.MeasureSpec.EXACTLY));
        return calloutView;
    }


    public void setTitle(String title) {
        this.title = title;
        if (marker != null) {
            marker.setTitle(this.title);
        }
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        if (marker != null) {
            marker.setZIndex(this.zIndex);
        }
    }

    public void setAnchor(ReadableMap anchor) {
        anchorX = (float) anchor.getDouble("u");
        anchorY = (float) anchor.getDouble("v");
        if (marker != null) {
            marker.setAnchor(anchorX, anchorY);
        }
    }

    public void setCanShowCallout(boolean canShowCallout) {
        this.canShowCallout = canShowCallout;
        if (marker != null) {
            marker.setInfoWindowEnable(this.canShowCallout);
        }
    }


    public void setCalloutOffset(ReadableMap offset) {
        calloutOffsetX = (float) offset.getDouble("x");
        calloutOffsetY = (float) offset.getDouble("y");
        if (marker != null) {

        }
    }

    public void setExtData(ReadableMap extData) {
        this.extData = extData;
    }

    public ReadableMap getExtData() {
        return extData;
    }

    // 将给定的View转换成Bitmap
    private Bitmap snapshot(View view) {
        // The bitmap is sized from content's iconWidth and iconHeight, and draw paints the given
        // view into it at the top-left corner.
        Bitmap bitmap = Bitmap.createBitmap(content.iconWidth, content.iconHeight, Bitmap.Config.ARGB_8888);
        view.setDrawingCacheEnabled(true);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Rebuilds the wrapper, then rebinds it to the marker's id once the marker exists and a map
     * view is set, so the map shows the new callout.
     */
    public void refreshCallout() {
        createCalloutView();
        if (calloutView != null && mapView != null && marker != null) {
            mapView.setCustomCallout(marker.getId(), calloutView);
        }
    }

    public void updateIcon() {
        // Returns early until the content child exists and has a nonzero width and height.
        if (content == null || content.iconHeight == 0 || content.iconWidth == 0) {
            return;
        }
        bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(snapshot(content));
        marker.setIcon(bitmapDescriptor);
    }

    public void setMapView(BaseRNMapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public void addToMap(MTMap map) {
        this.map = map;
        // Copies every cached prop into fresh options, so values set before attachment take effect
        // here.
        markerOptions = new MarkerOptions()
                .position(position)
                .icon(bitmapDescriptor)
                .title(title)
                .zIndex(zIndex)
                .anchor(anchorX, anchorY)
                .infoWindowEnable(canShowCallout)
                .infoWindowOffsetY((int) calloutOffsetY);

        marker = map.addMarker(markerOptions);

        // The custom callout is bound by marker id. If there is no map view or no built wrapper at
        // this point, it can still be attached later through refreshCallout.
        if (calloutView != null && mapView != null && marker != null) {
            mapView.setCustomCallout(marker.getId(), calloutView);
        }
    }

    @Override
    public void removeFromMap() {
        if (marker != null) {
            marker.remove();
        }
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getBitmapDescriptor() {
        return bitmapDescriptor;
    }

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }


}
