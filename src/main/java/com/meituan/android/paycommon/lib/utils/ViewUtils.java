package com.meituan.android.paycommon.lib.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.meituan.android.paycommon.lib.config.MTPayConfig;
import com.meituan.android.paycommon.lib.config.MTPayProvider;

import java.util.Map;

/** View helpers of the pay screens. */
public class ViewUtils {

    /** The host's resource that replaces the pay screens' own, or -1 when it gives none. */
    public static int checkProviderResource(MTPayProvider.ResourceId id) {
        Map<MTPayProvider.ResourceId, Integer> map = MTPayConfig.getProvider().getResourceMap();
        Integer resId = map == null ? null : map.get(id);
        return resId == null ? -1 : resId;
    }

    /** Gives a submit button the host's background and text colour, where the host has them. */
    public static void dealButtonProviderResource(Context context, TextView button) {
        if (button == null) {
            return;
        }
        int bg = checkProviderResource(MTPayProvider.ResourceId.CASHIER__SUBBTN_BG);
        if (bg >= 0) {
            button.setBackgroundResource(bg);
        }
        int textColor = checkProviderResource(MTPayProvider.ResourceId.CASHIER__SUBBTN_TEXT_COLOR);
        if (textColor >= 0) {
            button.setTextColor(context.getResources().getColor(textColor));
        }
    }

    /** Moves the focus to the view (off an input whose keyboard is up). */
    public static void obtainFocus(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }
}
