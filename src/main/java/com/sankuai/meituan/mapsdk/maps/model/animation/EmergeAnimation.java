/*
 * Show/hide effect for a model, tagged EMERGE and carrying the LatLng target given at
 * construction, which getTarget returns as is; duration and listener come from Animation.
 */
package com.sankuai.meituan.mapsdk.maps.model.animation;

import com.meituan.android.paladin.b;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

/***
 * model 显示/隐藏效果
 */
public class EmergeAnimation extends Animation {
  //emerge target

  private LatLng target;

  static {
    b.a("05242a19491cef007182d33bbe2cc9f1");
  }

  public EmergeAnimation(LatLng target) {
    type = AnimationType.EMERGE;
    this.target = target;
  }

  public LatLng getTarget() {
    return target;
  }


}
