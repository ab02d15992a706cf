/*
 * Supplies page information for the GA view-tracking interface from a Context. The constructor
 * reads the screen size in pixels and the context's class name once, and the getters return them
 * afterward. Header and footer heights are 0, the view map, marked views and cloned user info are
 * null, and needShowGAView is always true.
 */
package com.dianping.judas;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.dianping.judas.interfaces.GAActivityInfo;
import com.dianping.widget.view.GAUserInfo;
import com.meituan.android.paladin.b;

import java.util.List;
import java.util.Map;

/**
 * GAActivityInfo 接口实现
 */
public class GAActivityInfoImpl implements GAActivityInfo {

    private int screenHeightPixels;
    private int screenWidthPixels;
    private String pageName;

    static {
        b.a("7bee9b3749be05dee7a719885a65797f");
    }

    public GAActivityInfoImpl(Context context) {
        // With a null context the object keeps its defaults: width and height 0 and a null page
        // name.
        if (context == null) {
            return;
        }

        //获取屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The size comes from the default display at construction time and is not refreshed later,
        // for example after a rotation.
        mWm.getDefaultDisplay().getMetrics(dm);
        screenHeightPixels = dm.heightPixels;
        screenWidthPixels = dm.widthPixels;
        // The page name is the fully qualified name of the concrete Context class, so an activity
        // passed in gives its own class name.
        pageName = context.getClass().getName();
    }

    @Override
    public int getGAScreenWidth() {
        return screenWidthPixels;
    }

    @Override
    public int getGAScreenHeight() {
        return screenHeightPixels;
    }

    @Override
    public int getGAHeaderHeight() {
        return 0;
    }

    @Override
    public int getGAFooterHeight() {
        return 0;
    }

    @Override
    public Map<View, String> getGAViews() {
        return null;
    }

    @Override
    public boolean needShowGAView() {
        return true;
    }

    @Override
    public String getPageName() {
        return pageName;
    }

    @Override
    public GAUserInfo getCloneUserInfo() {
        return null;
    }

    @Override
    public List<String> getGAViewMarked() {
        return null;
    }
}
