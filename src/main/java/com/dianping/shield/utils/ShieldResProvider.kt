/*
 * Holds process-wide, mutable default drawables for dividers; both start null.
 */
package com.dianping.shield.utils

import android.graphics.drawable.Drawable

object ShieldResProvider {
	var defaultDivider: Drawable? = null
	var defaultSectionDivider: Drawable? = null
}
