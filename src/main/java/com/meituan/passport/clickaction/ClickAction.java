package com.meituan.passport.clickaction;

import android.view.View;

/**
 * What a passport button does when tapped: a service task is one (a tap submits it).
 */
public interface ClickAction extends View.OnClickListener {
}
