/*
 * Maps an anim_direction value to enter and exit animation resources. Directions 0 to 3 each have
 * their own pair, and every other value falls back to the direction-0 pair.
 */
package com.dianping.picassomodule.fragments.dialog;

import android.support.annotation.AnimRes;

import com.dianping.dppos.R;

public final class DialogAnimations {

    static {
        com.meituan.android.paladin.b.a("cc5f8870b72b43d19355499d423e8eff");
    }

    @AnimRes
    public static int getEnterAnim(int direction) {
        switch (direction) {
            case 0:
            // Unknown directions share case 0 through the default label.
            default:
                return R.anim.pm_dialog_activity_in_bottom_top;
            case 1:
                return R.anim.pm_dialog_activity_in_top_bottom;
            case 2:
                return R.anim.pm_dialog_activity_in_right_left;
            case 3:
                return R.anim.pm_dialog_activity_in_left_right;
        }
    }

    @AnimRes
    public static int getExitAnim(int direction) {
        switch (direction) {
            case 0:
            // Any value other than 1, 2 or 3 gets the same exit resource as direction 0.
            default:
                return R.anim.pm_dialog_activity_out_top_bottom;
            case 1:
                return R.anim.pm_dialog_activity_out_bottom_top;
            case 2:
                return R.anim.pm_dialog_activity_out_left_right;
            case 3:
                return R.anim.pm_dialog_activity_out_right_left;
        }
    }
}
