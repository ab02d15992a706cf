/*
 * Callbacks for a click on a link or on a phone number, each returning a boolean.
 */
package com.sankuai.xm.ui.action.actionInterface;

import android.content.Context;

public interface OnTextLinkClickListener {
    boolean onLinkClick(Context context, String link);

    boolean onTelClick(Context context, String tel);
}
