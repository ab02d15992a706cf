/*
 * Plain holder for the result of fitting a line y = kx + b: slope k, intercept b, standard
 * deviation, error and the last y value.
 */
package com.meituan.android.common.locate.navipos;

/**
 * 最短拟合直线参数.
 */
public class FitLineParameter {
    public double preValue; // y = kx + b中，y最后的值。
    public double k;
    public double b;
    public double std;
    public double error;

    public FitLineParameter(double preValue, double k, double b, double std, double error) {
        this.preValue = preValue;
        this.k = k;
        this.b = b;
        this.std = std;
        this.error = error;
    }
}
