/*
 * Callback for a right image click, given a Context and a String type.
 */
package com.sankuai.xm.ui.action.actionInterface;

import android.content.Context;

public interface RightImgClickListener {
    void onClick(Context context, String type);
}
