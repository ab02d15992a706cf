/*
 * Callback for a preview whose current item index changes; the argument is the current position.
 */
package com.dianping.bizcomponent.picasso.interfaces;

public interface PreviewInterface {

    /**
     * 预览item发生改变回调
     */
    public void onIndexChanged(int currentPosition);
}
