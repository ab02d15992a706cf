/*
 * Single hook that receives an Intent to modify in place; it returns nothing, so changes must be
 * made on the passed object.
 */
package com.dianping.portal.feature;

import android.content.Intent;

public interface NavigatorHookInterface {

    //在启动另一个页面前，通过此接口对Intent的数据进行修正
    public void disposeIntent(Intent intent);

}
