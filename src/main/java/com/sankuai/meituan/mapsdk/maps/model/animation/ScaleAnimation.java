/*
 * Describes scaling with separate start and end factors for X and Y, tagged SCALE; values are
 * stored as given with no range check, and the constructor takes fromX, toX, fromY, toY in that
 * order, not as X/Y pairs.
 */
package com.sankuai.meituan.mapsdk.maps.model.animation;

import com.meituan.android.paladin.b;

/***
 * 缩放
 */
public class ScaleAnimation extends Animation {
  //scale around X and Y
  private float fromX;
  private float toX;
  private float fromY;
  private float toY;

  static {
    b.a("7e9fb6617e4f9c1a7654ebe9c794bffe");
  }

  public ScaleAnimation(float fromX, float toX, float fromY, float toY) {
    type = AnimationType.SCALE;
    this.fromX = fromX;
    this.toX = toX;
    this.fromY = fromY;
    this.toY = toY;
  }

  public float getFromX() {
    return this.fromX;
  }

  public float getToX() {
    return this.toX;
  }

  public float getFromY() {
    return this.fromY;
  }

  public float getToY() {
    return this.toY;
  }

}
