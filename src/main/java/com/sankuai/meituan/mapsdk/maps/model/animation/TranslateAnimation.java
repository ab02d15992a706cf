/*
 * Move effect toward a LatLng target, tagged TRANSLATE; only the destination is stored here, with
 * no start point, and duration and listener come from Animation.
 */
package com.sankuai.meituan.mapsdk.maps.model.animation;

import com.meituan.android.paladin.b;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

/***
 * 移动
 */
public class TranslateAnimation extends Animation {
  //move to the target

  private LatLng target;

  static {
    b.a("d1923da908b5055965d69073f805a56b");
  }

  public TranslateAnimation(LatLng target) {
    type = AnimationType.TRANSLATE;
    this.target = target;
  }

  public LatLng getTarget() {
    return target;
  }


}
