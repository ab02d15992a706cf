/*
 * Holds a fade between two opacity values, tagged ALPHA so consumers switching on getType can read
 * both; the only constructor always overwrites the field defaults.
 */
package com.sankuai.meituan.mapsdk.maps.model.animation;

import com.meituan.android.paladin.b;

public class AlphaAnimation extends Animation {
  private float fromAlpha = 0.0f;
  private float toAlpha = 1.0f;

  static {
    b.a("b5f46bcb43694658b1cbbae7c889b1cb");
  }

  public AlphaAnimation(float fromAlpha, float toAlpha) {
    type = AnimationType.ALPHA;
    this.fromAlpha = fromAlpha;
    this.toAlpha = toAlpha;
  }

  public float getFromAlpha() {
    return this.fromAlpha;
  }

  public float getToAlpha() {
    return this.toAlpha;
  }

}
