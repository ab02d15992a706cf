/*
 * Resolves the map type for the fragment in two steps: from the layout XML attributes when
 * inflated, then from the arguments Bundle in onCreate. Because onInflate runs before onCreate,
 * arguments take precedence over XML.
 */
package com.sankuai.meituan.mapsdk.maps;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;

import com.dianping.dppos.R;

/**
 * Mapfragment抽象类
 */

abstract class AbstractSupportMapFragment extends Fragment {
    protected static final String KEY_MAP_TYPE = "key_map_type";
    protected int initMapType = -1;//默认-1

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        //解析属性
        initCustomAttrs(context, attrs);
    }

    private void initCustomAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{R.attr.mapType, R.attr.mtMapType});
        // Only index 1, the mtMapType attribute, is read; the result stays -1 when it is unset.
        initMapType = a.getInt(1, -1);
        a.recycle();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //解析其他的属性
        Bundle data = getArguments();
        if (data != null) {
            // Any non-null arguments Bundle replaces the XML value, falling back to -1 if the key
            // is absent.
            initMapType = data.getInt(KEY_MAP_TYPE, -1);
        }
    }


}
