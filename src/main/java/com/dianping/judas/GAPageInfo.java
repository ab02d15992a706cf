/*
 * Page description for GAPageProvider consumers, built from a Context: it records the display's
 * pixel size and the context's class name once, in the constructor. The other getters return fixed
 * values: zero header and footer heights, null user info and view collections, and true for
 * showing views.
 */
package com.dianping.judas;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.dianping.judas.interfaces.GAPageProvider;
import com.dianping.widget.view.GAUserInfo;
import com.meituan.android.paladin.b;

import java.util.List;
import java.util.Map;

public class GAPageInfo implements GAPageProvider {

    private int screenHeight;
    private int screenWidth;
    private String pageName;

    static {
        b.a("7bee9b3749be05dee7a719885a65797f");
    }

    public GAPageInfo(Context context) {
        // With a null context the fields keep their defaults: 0 width, 0 height and a null page
        // name.
        if(context == null){
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        // For an Activity context this is the activity's fully qualified class name.
        pageName = context.getClass().getName();
    }

    @Override
    public int getGAScreenWidth() {
        return screenWidth;
    }

    @Override
    public int getGAScreenHeight() {
        return screenHeight;
    }

    @Override
    public String getPageName() {
        return pageName;
    }

    @Override
    public int getGAFooterHeight() {
        return 0;
    }

    @Override
    public int getGAHeaderHeight() {
        return 0;
    }

    @Override
    public GAUserInfo getCloneUserInfo() {
        return null;
    }

    @Override
    public Map<View, String> getGAViews() {
        return null;
    }

    @Override
    public List<String> getGAViewMarked() {
        return null;
    }

    @Override
    public boolean needShowGAView() {
        return true;
    }
}
