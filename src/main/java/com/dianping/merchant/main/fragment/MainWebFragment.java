/*
 * A web page fragment that opens either a unit-and-path pair or a plain URL. Each factory stores
 * one of these forms in the arguments. onCreate reads that form back from saved state or the
 * arguments, and onSaveInstanceState writes the same form, so the choice survives recreation.
 */
package com.dianping.merchant.main.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.base.fragment.MerchantWebFragment;

public class MainWebFragment extends MerchantWebFragment {

    /**
     * Stores type "efte" with unit and path; onCreate then leaves url unset.
     */
    public static MainWebFragment newInstance(String unit, String path) {
        MainWebFragment frgament = new MainWebFragment();
        Bundle args = new Bundle();
        args.putString("type", "efte");
        args.putString("unit", unit);
        args.putString("path", path);
        frgament.setArguments(args);
        return frgament;
    }

    /**
     * Stores type "http" with only the URL.
     */
    public static MainWebFragment newInstance(String url) {
        MainWebFragment frgament = new MainWebFragment();
        Bundle args = new Bundle();
        args.putString("type", "http");
        args.putString("url", url);
        frgament.setArguments(args);
        return frgament;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over arguments. url is read only when both unit and path are
        // empty; for example, a fragment from newInstance(url) has neither.
        if (savedInstanceState != null) {
            unit = savedInstanceState.getString("unit");
            path = savedInstanceState.getString("path");
            if (TextUtils.isEmpty(unit) && TextUtils.isEmpty(path))
                url = savedInstanceState.getString("url");
        } else {
            Bundle args = getArguments();
            unit = args.getString("unit");
            path = args.getString("path");
            if (TextUtils.isEmpty(unit) && TextUtils.isEmpty(path))
                url = args.getString("url");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (TextUtils.isEmpty(unit) && TextUtils.isEmpty(path)) {// unit 和 path 都为空时按 web 页面处理,只保存 url
            outState.putString("url", url);
        } else {// 针对创建fragment的页面处理方式
            outState.putString("unit", unit);
            outState.putString("path", path);
        }
        super.onSaveInstanceState(outState);
    }
}
