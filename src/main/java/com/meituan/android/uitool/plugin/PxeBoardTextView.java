/*
 * Small label text view styled at construction, with a theme-coloured background, 3 dp padding on
 * every side and white 9 sp text. Every constructor funnels into the three-argument one, so the
 * style applies however the view is created. Later calls to the same setters override it.
 */
package com.meituan.android.uitool.plugin;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.android.uitool.utils.DisplayUtils;

public class PxeBoardTextView extends AppCompatTextView {
  static {
    b.a("37253cb3c662ca378d1e3f9415f45fd1");
  }

  /**
   * Field initializers run after super(...) returns, so padding is already set when applyStyle
   * reads it.
   */
  private final int padding = DisplayUtils.dpToPx(3f);

  public PxeBoardTextView(Context context) {
    this(context, null);
  }

  public PxeBoardTextView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PxeBoardTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    applyStyle();
  }

  private void applyStyle() {
    setBackgroundColor(getResources().getColor(R.color.pxe_theme_color));
    setPadding(padding, padding, padding, padding);
    setTextColor(Color.WHITE);
    setTextSize(9f);
  }
}
