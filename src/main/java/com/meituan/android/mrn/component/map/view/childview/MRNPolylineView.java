/*
 * Holds the polyline props sent from React Native and turns them into a Polyline2 on a QcsMap.
 * Setters cache each value in a field, and some also push it to a polyline that is already drawn.
 * addToMap copies the cached fields into a PolylineOptions2 with one of three line styles, so
 * props must be set before it runs to take part in the first drawing. A texture image loads
 * asynchronously through Picasso. While it loads, addPolylineToMap does nothing, and the load
 * callback calls it again to draw or rebuild the line. setPoints and setLineCondition both feed
 * the derived color and index arrays that the multi-color style uses.
 */
package com.meituan.android.mrn.component.map.view.childview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.views.view.ReactViewGroup;
import com.meituan.android.mrn.component.map.utils.DensityUtils;
import com.meituan.android.mrn.component.map.utils.MRNLog;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.qcs.android.map.factory.IconFactory;
import com.meituan.qcs.android.map.interfaces.IconProvider;
import com.meituan.qcs.android.map.interfaces.MapObject;
import com.meituan.qcs.android.map.interfaces.Polyline2;
import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.android.map.model.LatLng;
import com.meituan.qcs.android.map.model.PolylineOptions2;
import com.meituan.qcs.android.map.model.PolylineOptions2.ArrowLineStyle;
import com.meituan.qcs.android.map.model.PolylineOptions2.GradientLineStyle;
import com.meituan.qcs.android.map.model.PolylineOptions2.LineStyle;
import com.meituan.qcs.android.map.model.PolylineOptions2.TextureLineStyle;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MRNPolylineView extends ReactViewGroup implements MRNMapChildView {
    public static final int LINE_TYPE_SINGLE_COLOR = 0; // 纯色
    public static final int LINE_TYPE_MULTI_COLOR = 1; // 多彩
    public static final int LINE_TYPE_DOT_COLOR = 2; // 点状箭头

    public static final int LEVEL_COLOR_FAST_DRIVE = 0xff00ba1e; // 路况-快
    public static final int LEVEL_COLOR_UNKNOW = 0xff0097ff; // 浅蓝色，路况-未知

    /**
     * Null until a texture bitmap loads; it is handed to whichever style is built, so a line drawn
     * before the load has no texture.
     */
    private IconProvider mTextureBitmapDescriptor; // 纹理贴图
    private PolylineOptions2 mOptions;
    private QcsMap mMap;
    private Polyline2 mPolyline;

    private int mColor = 0xff00ff00; // 线条颜色
    /**
     * This default is used as is; values from setWidth are converted by DensityUtils.dip2px before
     * they are stored.
     */
    private float mWidth = 32; // 线条宽度
    private int mLineType = LINE_TYPE_SINGLE_COLOR; // 线条类型（是否使用路况条）
    private float mZIndex; // 绘制顺序
    private boolean mVisible = true; // 是否可见
    private float mAlpha = 1.0f;

    private String mTextureName = ""; // 纹理贴图

    /**
     * Like the width, the default is used unconverted, while setTextureSpacing converts its
     * argument through DensityUtils.
     */
    private int mTextureSpacing = 64; // 纹理贴图距离
    private boolean mClickable = false;
    private LineStyle mPatternItem;
    private List<LatLng> mPoints;
    private ReadableArray mLineConditions;
    /**
     * Parallel arrays of equal length: mColors[i] is the color that starts at point index
     * mIndexs[i].
     */
    private int[] mColors;
    private int[] mIndexs;

    static {
        PaladinResources.record("b33e155d84044836f6b3cc88f0a17c0a");
    }

    public MRNPolylineView(Context context) {
        super(context);
    }

    @Override
    public MapObject getFeature() {
        // Null before addToMap has drawn a line, after removeFromMap, or when no map was given.
        return mPolyline;
    }

    @Override
    public void addToMap(QcsMap map) {
        // The map is stored even when null; addPolylineToMap then has nowhere to add the line.
        mMap = map;
        if (mMap != null) {
            mOptions = new PolylineOptions2();
            // The type is read only here, so a later setLineType takes effect only on the next
            // build.
            switch (mLineType) {
                //多彩，才会使用LINE_TYPE_MULTI_COLOR的方式
                case LINE_TYPE_MULTI_COLOR: {
                    GradientLineStyle polylineStyle = new GradientLineStyle();
                    // mColors and mIndexs stay null unless both points and line conditions were
                    // set before this build.
                    polylineStyle.setColors(mColors, mIndexs);
                    polylineStyle.setArrowSpacing(mTextureSpacing);
                    polylineStyle.setArrowTexture(mTextureBitmapDescriptor);
                    mPatternItem = polylineStyle;
                    break;
                }
                case LINE_TYPE_DOT_COLOR: {
                    // 普通
                    TextureLineStyle polylineStyle = new TextureLineStyle();
                    polylineStyle.setTexture(mTextureBitmapDescriptor);
                    polylineStyle.setSpacing(mTextureSpacing);
                    mPatternItem = polylineStyle;
                    break;
                }
                default: {
                    //单色
                    ArrowLineStyle polylineStyle = new ArrowLineStyle();
                    polylineStyle.setColor(mColor);
                    polylineStyle.setArrowTexture(mTextureBitmapDescriptor);
                    polylineStyle.setSpacing(mTextureSpacing);
                    mPatternItem = polylineStyle;
                }
            }
            mOptions.setStyle(mPatternItem);
            mOptions.setWidth(mWidth);
            mOptions.setZIndex(mZIndex);
            mOptions.setVisible(mVisible);
            mOptions.setAlpha(mAlpha);
            mOptions.setClickable(mClickable);
            // Points are added only when at least one exists.
            if (mPoints != null && mPoints.size() > 0) {
                mOptions.addPoints(mPoints);
            }
            // 设置贴图
            addPolylineToMap();
        }
    }


    @Override
    public void removeFromMap(QcsMap map) {
        // clear() removes the drawn line; mMap is reset in every case, so a late texture callback
        // cannot add the line again.
        if (map != null && mPolyline != null) {
            mPolyline.clear();
            mPolyline = null;
        }
        mMap = null;
    }

    public void setColor(String hexColor) {
        try {
            // mColor is assigned only when parsing succeeds; otherwise the earlier color stays in
            // place.
            mColor = Color.parseColor(hexColor);
        } catch (Exception e) {
            MRNLog.throwException(e, "param");
        }
        if (mPolyline != null) {
            mPolyline.setColor(mColor);
        }
    }

    public void setLineType(int type) {
        mLineType = type;
    }

    public void setWidth(float width) {
        // The value from JS is converted through DensityUtils.dip2px, and that converted value is
        // what both the options and the live line receive.
        mWidth = DensityUtils.dip2px(getContext(), width);
        if (mPolyline != null) {
            mPolyline.setWidth(mWidth);
        }
    }

    public void setZIndex(float zIndex) {
        mZIndex = zIndex;
        if (mPolyline != null) {
            // The live line takes an int, so a fractional z index is truncated here (2.7 becomes
            // 2), while a rebuild passes the float.
            mPolyline.setZIndex((int) mZIndex);
        }
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
        if (mPolyline != null) {
            mPolyline.setVisible(mVisible);
        }
    }

    @Override
    public void setAlpha(float alpha) {
        // Only cached; the new alpha reaches the map on the next build through addToMap.
        mAlpha = alpha;
    }

    // 纹理贴图部分
    public void setTextureName(ReadableMap textureName) {
        if (textureName != null) {
            // Reads the "uri", "width" and "height" keys; the size is used for resizing only when
            // both are positive.
            mTextureName = textureName.getString("uri");
            int width = textureName.getInt("width");
            int height = textureName.getInt("height");
            setTextureName(mTextureName, width, height);
        }
    }

    //绘画
    public void addPolylineToMap() {
        // While a texture is loading, drawing waits; onBitmapLoaded or onBitmapFailed calls this
        // method again.
        if (isLoadingTexture) {
            return;
        }
        // An existing line is cleared and rebuilt through addToMap, which calls back here with
        // mPolyline null and reaches the else branch.
        if (mPolyline != null) {
            mPolyline.clear();
            mPolyline = null;
            // Rebuilt from the current props, so a live change made since addToMap is kept.
            addToMap(mMap);
        } else {
            // When the texture arrives after the options were built, it is written into the
            // existing style; the instanceof checks pick the setter that matches the style class.
            if (mOptions != null && mTextureBitmapDescriptor != null) {
                //多彩线条未设置点，需要mTextureBitmapDescriptor图标单独去赋值
                LineStyle lineStyle = mOptions.getStyle();
                if (lineStyle instanceof GradientLineStyle) {
                    ((GradientLineStyle) mOptions.getStyle()).setArrowTexture(mTextureBitmapDescriptor);
                } else if (lineStyle instanceof TextureLineStyle) {
                    ((TextureLineStyle) mOptions.getStyle()).setTexture(mTextureBitmapDescriptor);
                } else {
                    ((ArrowLineStyle) mOptions.getStyle()).setArrowTexture(mTextureBitmapDescriptor);
                }
            }
            if (mMap != null) {
                // Without a map (before addToMap or after removeFromMap) nothing is drawn, and
                // mPolyline stays null.
                mPolyline = mMap.addPolyline(mOptions);
            }
        }
    }

    public void setTextureSpacing(int textureSpacing) {
        // Stored only; a live line keeps its old spacing until it is rebuilt.
        mTextureSpacing = DensityUtils.dip2px(getContext(), textureSpacing);
    }

    @Override
    public void setClickable(boolean clickable) {
        mClickable = clickable;
    }

    public void setPoints(ReadableArray points) {
        //点
        if (points != null && points.size() > 0) {
            mPoints = new ArrayList<>();
            for (int i = 0; i < points.size(); i++) {
                ReadableMap item = points.getMap(i);
                double latitude = item.getDouble("latitude");
                double longitude = item.getDouble("longitude");
                mPoints.add(new LatLng(latitude, longitude));
            }
            if (mPolyline != null) {
                mPolyline.setPoints(mPoints);
            }
        }
        // Colors are recomputed because each start index is clamped to the new number of points.
        ensurePointsAndLineConditions();
    }

    public void setLineCondition(ReadableArray lineConditions) {
        // A null or empty array is ignored and keeps any earlier conditions.
        if (lineConditions != null && lineConditions.size() > 0) {
            mLineConditions = lineConditions;
            ensurePointsAndLineConditions();
        }
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    private void ensurePointsAndLineConditions() {
        // Both inputs are needed, because clamping the indices depends on how many points there
        // are.
        if (mLineConditions == null || mPoints == null || mPoints.size() <= 0) {
            return;
        }
        if (mLineConditions.size() > 0) {
            mColors = new int[mLineConditions.size()];
            mIndexs = new int[mLineConditions.size()];
            // Start indices are clamped into [0, lastPosition]: with 10 points, a startIndex of 15
            // becomes 9 and -3 becomes 0.
            int lastPosition = mPoints.size() - 1;
            for (int i = 0; i < mLineConditions.size(); i++) {
                ReadableMap item = mLineConditions.getMap(i);
                int startPosition = item.getInt("startIndex");
                String colorHex = item.getString("color");
                int color;
                try {
                    color = Color.parseColor(colorHex);
                } catch (Exception e) {
                    MRNLog.throwException(e, "param");
                    // A color string that fails to parse falls back to LEVEL_COLOR_FAST_DRIVE, so
                    // both arrays keep one entry per condition.
                    color = LEVEL_COLOR_FAST_DRIVE;
                }
                mColors[i] = color;
                mIndexs[i] = Math.max(Math.min(startPosition, lastPosition), 0);
            }
        } else {
            mColors = new int[1];
            mIndexs = new int[1];
            mColors[0] = LEVEL_COLOR_UNKNOW;
            mIndexs[0] = 0;
        }
    }

    private void setTextureName(String textureName, int width, int height) {
        if (TextUtils.isEmpty(textureName)) {
            return;
        }

        Uri uri = null;
        try {
            uri = Uri.parse(textureName);
        } catch (Exception e) {
            MRNLog.throwException(e, "param");
        }

        if (uri == null) {
            return;
        }

        // A file URI must name an existing local file, or no load is started; other schemes are
        // passed straight to Picasso.
        if (TextUtils.equals(uri.getScheme(), "file")) {
            String path = uri.getPath();
            File file = path == null ? null : new File(path);
            if (file == null || !file.exists()) {
                return;
            }
        }

        // Cancels the earlier load so that a slower, older texture cannot replace a newer one.
        if (mImageRequestTarget != null) {
            Picasso.with(getContext()).cancelRequest(mImageRequestTarget);
        }

        RequestCreator requestBuilder = Picasso
                .with(getContext())
                .load(uri);

        // Kept in a field because Picasso holds its Target only weakly, and an unreferenced target
        // could be collected before its callback runs.
        mImageRequestTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                isLoadingTexture = false;
                mTextureBitmapDescriptor = IconFactory.fromBitmap(bitmap);
                addPolylineToMap();
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // On failure the line is still drawn, using whatever texture was already loaded,
                // if any.
                isLoadingTexture = false;
                addPolylineToMap();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        // Set before into(), because Picasso can deliver a memory-cached bitmap synchronously
        // inside into(), and that callback must be able to clear the flag.
        isLoadingTexture = true;
        if (width > 0 && height > 0) {
            requestBuilder.resize(width, height);
        }
        requestBuilder.into(mImageRequestTarget);
    }

    /**
     * The pending Picasso target; the field lets the next texture request cancel it.
     */
    private Target mImageRequestTarget;
    /**
     * True from the start of a texture request until either callback runs; while it is true,
     * addPolylineToMap does nothing.
     */
    private boolean isLoadingTexture = false;
}
