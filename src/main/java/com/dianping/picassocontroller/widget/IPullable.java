/*
 * Contract for a loading indicator that CircleProgressBar implements by rotating.
 */
package com.dianping.picassocontroller.widget;

public interface IPullable {
    void startAnimation();
    void stopAnimation();
    void setProgressRotation(float rotation);

    int successAnimation();
}
