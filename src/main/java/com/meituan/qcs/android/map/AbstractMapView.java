/*
 * A FrameLayout that picks a map engine adapter by an integer type, loads it by reflection, and
 * embeds the inner map view that adapter creates. The type comes from a constructor argument or,
 * failing that, from XML attributes. Construction logs the creation, loads the adapter, and then
 * calls the subclass's getInnerMapView to get both the child view and the MapHost that later calls
 * go to. getMap and the lifecycle methods forward to that inner host, and the first layout is
 * logged once. Unknown types and reflection failures leave the constructor as MapCreateException.
 */
package com.meituan.qcs.android.map;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;

import com.dianping.dppos.R;
import com.meituan.qcs.android.map.business.MapLogger;
import com.meituan.qcs.android.map.interfaces.IMapViewAdapter;
import com.meituan.qcs.android.map.interfaces.MapHost;
import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.android.map.model.MapCreateException;

import java.lang.reflect.Constructor;

public abstract class AbstractMapView extends FrameLayout implements MapHost {

    /**
     * 高德地图类型
     */
    public static final int TYPE_AMAP = 1;
    /**
     * 腾讯地图类型
     */
    public static final int TYPE_TENCENT = 2;
    /**
     * 美团地图类型,封装高德地图(高德地图作底图)
     */
    public static final int TYPE_MEITUAN_AMAP = 3;
    /**
     * 美团地图类型,封装腾讯地图(腾讯地图作底图)
     */
    public static final int TYPE_MEITUAN_TENCENT = 4;
    /**
     * 导航高德地图底图
     */
    public static final int TYPE_NAVI_AMAP = 6;
    /**
     * 美团地图类型,封装腾讯地图(腾讯地图作底图)
     */
    public static final int TYPE_TENCENT_IN_MEITUAN = 7;
    /**
     * 百度类型
     */
    public static final int TYPE_NAVI_BAIDU = 5;
    /**
     * 美团地图类型,封装百度地图(百度地图作底图)
     */
    public static final int TYPE_MEITUAN_BAIDU = 8;
    /**
     * 2D版高德地图类型
     */
    public static final int TYPE_AMAP_2D = 9;

    // 进入方式
    public enum Platform {
        /**
         * 原生流程
         */
        NATIVE,
        /**
         * RN流程
         */
        MRN,
        /**
         * FLUTTER流程
         */
        FLUTTER
    }

    /**
     * -1 marks the type as unset; only then does embedMapView read it from XML.
     */
    private int mType = -1;
    /**
     * NATIVE unless the three-argument constructor supplies another value; it is stamped onto the
     * map in getMap and passed to each log call.
     */
    private Platform mPlatform = Platform.NATIVE;
    /**
     * Guards onLayout so the layout log is written once per view.
     */
    private boolean mIsLayouted = false;

    /**
     * Inner host from getInnerMapView; target of getMap and every lifecycle call.
     */
    protected MapHost mIMapView;
    /**
     * Set by reflection in embedMapView before getInnerMapView runs, so subclasses can use it
     * there.
     */
    protected IMapViewAdapter mIMapViewAdapter;

    /**
     * With no type and no attributes, mType stays -1 and reaches the default branch, which throws
     * MapCreateException.
     */
    public AbstractMapView(@NonNull Context context) {
        super(context);
        embedMapView(context, null, 0);
    }

    public AbstractMapView(@NonNull Context context, int type) {
        super(context);
        this.mType = type;
        embedMapView(context, null, 0);
    }

    public AbstractMapView(@NonNull Context context, int type, Platform platform) {
        super(context);
        this.mType = type;
        this.mPlatform = platform;
        embedMapView(context, null, 0);
    }

    /**
     * XML constructors leave mType at -1, so the type always comes from the mapType or mtMapType
     * attribute.
     */
    public AbstractMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        embedMapView(context, attrs, 0);
    }

    public AbstractMapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        embedMapView(context, attrs, defStyleAttr);
    }

    /**
     * Runs inside every constructor, so getInnerMapView is called before any subclass field
     * initializers have run.
     */
    private void embedMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        //如果是利用xml进行配置的mapType，则利用xml的mapType
        if (attrs != null && mType == -1) {
            // Index 0 of this TypedArray is mapType and index 1 is mtMapType.
            TypedArray arr = context.obtainStyledAttributes(attrs, new int[]{R.attr.mapType, R.attr.mtMapType});
            // mapType wins, with mtMapType as its fallback and then -1. Example: with only
            // mtMapType=2 set, getInt(1,-1) gives 2 as the default for index 0, so mType becomes
            // 2.
            mType = arr.getInt(0, arr.getInt(1, -1));
            // Recycling returns the TypedArray to the framework, so it must not be read
            // afterwards.
            arr.recycle();
        }
        //1.记录地图new信息
        boolean IS_TEXTURE = this instanceof TextureMapView;
        MapLogger.logMapNewByFlag(IS_TEXTURE, mType, mPlatform);
        //2.记录时间点
        MapLogger.recordStartTime();
        // Holds any reflection failure so it can be wrapped after the switch.
        Exception cause = null;
        try {
            switch (mType) {
                case TYPE_AMAP:
                    /*高德地图 分为两个版本
                     * 1.普通MapView---------------------------初始化AMapMapAdapterImpl
                     * 2.支持TextureView的TextureMapView--------初始化AMapMapAdapterImpl
                     */
                    Class<?> clazz = Class.forName("com.meituan.qcs.android.map.amapadapter.AmapMapAdapterImpl");
                    // Each case loads its adapter class by name at runtime and calls a declared
                    // constructor, made accessible in case it is not public. A class absent from
                    // the build raises ClassNotFoundException, which is caught below.
                    Constructor<?> constructor = clazz.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    mIMapViewAdapter = (IMapViewAdapter) constructor.newInstance();
                    break;
                case TYPE_AMAP_2D:
                    // Same simple class name as the case above, but in a different package.
                    Class<?> amap_2d_Class = Class.forName("com.meituan.qcs.android.map.amap2dadapter.AmapMapAdapterImpl");
                    Constructor<?> amap_2d_Constructor = amap_2d_Class.getDeclaredConstructor();
                    amap_2d_Constructor.setAccessible(true);
                    mIMapViewAdapter = (IMapViewAdapter) amap_2d_Constructor.newInstance();
                    break;
                case TYPE_TENCENT:
                    /*腾讯地图 分为两个版本
                     * 1.普通MapView---------------------------初始化TencentMapAdapter
                     * 2.支持TextureView的TextureMapView--------初始化TencentMapAdapter*/
                    Class<?> tencentAdapterClazz = Class.forName("com.meituan.qcs.android.map.tencentadapter.TencentMapAdapter");
                    Constructor<?> tencentAdapterConstructor = tencentAdapterClazz.getDeclaredConstructor();
                    tencentAdapterConstructor.setAccessible(true);
                    mIMapViewAdapter = (IMapViewAdapter) tencentAdapterConstructor.newInstance();
                    break;
                case TYPE_NAVI_AMAP:
                    /* 导航高德地图 分为两个版本
                     * 1.普通MapView---------------------------初始化NaviAMapMapAdapterImpl
                     * 2.支持TextureView的TextureMapView--------初始化NaviAMapMapAdapterImpl
                     */
                    Class<?> navi_amap_clazz = Class.forName("com.meituan.qcs.android.navi.amap.map.NaviAMapMapAdapterImpl");
                    Constructor<?> navi_amap_constructor = navi_amap_clazz.getDeclaredConstructor();
                    navi_amap_constructor.setAccessible(true);
                    mIMapViewAdapter = (IMapViewAdapter) navi_amap_constructor.newInstance();
                    break;
                case TYPE_NAVI_BAIDU:
                    Class<?> navi_baidu_clazz = Class.forName("com.meituan.qcs.android.navi.map.baiduadapter.BaiduMapAdapterImpl");
                    // This adapter's constructor takes a Context, supplied through getContext(),
                    // which returns the context given to super.
                    Constructor<?> naviBaiduconstructor = navi_baidu_clazz.getDeclaredConstructor(Context.class);
                    naviBaiduconstructor.setAccessible(true);
                    mIMapViewAdapter = (IMapViewAdapter) naviBaiduconstructor.newInstance(getContext());
                    break;
                case TYPE_MEITUAN_AMAP:
                    Class<?> meituanAmapClass = Class.forName("com.meituan.qcs.android.map.meituanadapter.mapsdk.MeituanMapAdapter");
                    // Three types share this adapter class and differ only in the int passed to
                    // its constructor: 0 here, and 1 and 2 in the next two cases.
                    Constructor<?> meituanAmapConstructor = meituanAmapClass.getDeclaredConstructor(int.class);
                    meituanAmapConstructor.setAccessible(true);
                    mIMapViewAdapter = (IMapViewAdapter) meituanAmapConstructor.newInstance(0);
                    break;
                case TYPE_MEITUAN_TENCENT:
                    Class<?> meituanTencentClass = Class.forName("com.meituan.qcs.android.map.meituanadapter.mapsdk.MeituanMapAdapter");
                    Constructor<?> meituanTencentConstructor = meituanTencentClass.getDeclaredConstructor(int.class);
                    meituanTencentConstructor.setAccessible(true);
                    mIMapViewAdapter = (IMapViewAdapter) meituanTencentConstructor.newInstance(1);
                    break;
                case TYPE_MEITUAN_BAIDU:
                    Class<?> meituanBaiduClass = Class.forName("com.meituan.qcs.android.map.meituanadapter.mapsdk.MeituanMapAdapter");
                    Constructor<?> meituanBaiduConstructor = meituanBaiduClass.getDeclaredConstructor(int.class);
                    meituanBaiduConstructor.setAccessible(true);
                    mIMapViewAdapter = (IMapViewAdapter) meituanBaiduConstructor.newInstance(2);
                    break;
                case TYPE_TENCENT_IN_MEITUAN:
                    /*美团腾讯合作 分为两个版本
                     * 1.普通MapView---------------------------初始化TencentMapAdapter
                     * 2.支持TextureView的TextureMapView--------初始化TencentMapAdapter*/
                    Class<?> tencentMeituanAdapterClazz = Class.forName("com.meituan.qcs.android.map.meituanadapter.TencentMapAdapter");
                    Constructor<?> tencentMeituanAdapterConstructor = tencentMeituanAdapterClazz.getDeclaredConstructor();
                    tencentMeituanAdapterConstructor.setAccessible(true);
                    mIMapViewAdapter = (IMapViewAdapter) tencentMeituanAdapterConstructor.newInstance();
                    break;
                default:
                    // Logs with the same argument 1 used for a null adapter below, then throws;
                    // the first catch rethrows it unwrapped.
                    MapLogger.logMapShowException(IS_TEXTURE, mType, 1, mPlatform);
                    throw new MapCreateException("this mapType '" + mType + "' is not exist");
            }
        } catch (MapCreateException e) {
            // Rethrown as is, so the unknown-type message is not wrapped by the generic catch that
            // follows.
            throw e;
        } catch (Exception e) {
            // Catches reflection failures such as a missing class or constructor, access errors, a
            // constructor that throws, or a failed cast to IMapViewAdapter.
            cause = e;
        }
        // Reached after any caught failure. MapCreateException is unchecked, since it leaves every
        // constructor without a throws clause.
        if (mIMapViewAdapter == null) {
            MapLogger.logMapShowException(IS_TEXTURE, mType, 1, mPlatform);
            if (cause != null) {
                throw new MapCreateException(cause);
            } else {
                throw new MapCreateException("please set MapView's or TextureMapView's mapType in xml or constructor");
            }
        }
        // The pair's first element is the child view to embed, and its second is the MapHost kept
        // as mIMapView.
        final Pair<? extends View, MapHost> pair = this.getInnerMapView(context, attrs, defStyleAttr);
        this.mIMapView = pair.second;
        // Clears any existing children, so the inner map view becomes the only child.
        this.removeAllViews();
        // When inflated from XML, the child is made to fill the container. Otherwise addView keeps
        // the child's own layout params or uses the FrameLayout defaults.
        if (attrs != null) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.addView(pair.first, layoutParams);
        } else {
            this.addView(pair.first);
        }
    }

    /**
     * Called once from embedMapView during construction, after mIMapViewAdapter is set. Overrides
     * must not depend on their own class's fields, which are not yet initialized at that point.
     */
    public abstract Pair<? extends View, MapHost> getInnerMapView(Context context, AttributeSet attrs, int defStyleAttr);

    @Override
    public QcsMap getMap() {
        // mPlatform is stamped onto the map each time it is fetched; a null map is returned as is.
        QcsMap map = mIMapView.getMap();
        if (map != null) {
            //native、mrn、flutter共用时，有一个标记
            map.setPlatform(this.mPlatform);
        }
        return map;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This view does not watch the lifecycle itself, so its owner must call each of these
        // callbacks; each one goes unchanged to the inner host.
        mIMapView.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        mIMapView.onResume();
    }

    @Override
    public void onPause() {
        mIMapView.onPause();
    }


    @Override
    public void onRestart() {
        mIMapView.onRestart();
    }

    @Override
    public void onStart() {
        mIMapView.onStart();
    }

    @Override
    public void onStop() {
        mIMapView.onStop();
    }

    @Override
    public void onDestroy() {
        mIMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mIMapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        mIMapView.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The base FrameLayout layout runs first; only the first layout then writes a log entry
        // tagged with the texture flag, type and platform.
        super.onLayout(changed, l, t, r, b);
        if (!mIsLayouted) {
            mIsLayouted = true;
            MapLogger.logMapLayout(this instanceof TextureMapView, mType, mPlatform);
        }
    }
}
