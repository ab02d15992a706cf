package com.dianping.picassomodule.fragments.dialog;

import android.support.annotation.AnimRes;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

/**
 * PicassoModule dialog helper
 *
 */
public final class PMDialogUtils {

    static {
        b.a("cc5f8870b72b43d19355499d423e8eff");
    }

    /**
     * get out anim resource id from direction
     * @param direction anim direction
     * @return resource id
     */
    @AnimRes
    public static int getOutAnimRes(int direction){
        // Exit mirrors entry: direction 0 enters bottom-to-top and exits top-to-bottom, and 1 is
        // the reverse. 2 and 3 are the horizontal pair. Unknown values behave as 0.
        switch (direction){
            case 0:
                return R.anim.pm_dialog_activity_out_top_bottom;
            case 1:
                return R.anim.pm_dialog_activity_out_bottom_top;
            case 2:
                return R.anim.pm_dialog_activity_out_left_right;
            case 3:
                return R.anim.pm_dialog_activity_out_right_left;
            default:
                return R.anim.pm_dialog_activity_out_top_bottom;
        }
    }

    /**
     * get in anim resource id by direction
     * @param direction anim direction
     * @return resource id
     */
    @AnimRes
    public static int getInAnimRes(int direction){
        // Keep in step with getOutAnimRes so each direction leaves the way it came in. Unknown
        // values behave as 0.
        switch (direction){
            case 0:
                return R.anim.pm_dialog_activity_in_bottom_top;
            case 1:
                return R.anim.pm_dialog_activity_in_top_bottom;
            case 2:
                return R.anim.pm_dialog_activity_in_right_left;
            case 3:
                return R.anim.pm_dialog_activity_in_left_right;
            default:
                return R.anim.pm_dialog_activity_in_bottom_top;
        }
    }
}
