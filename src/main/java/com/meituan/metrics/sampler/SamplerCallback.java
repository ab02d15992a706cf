/*
 * Receives CPU, FPS and memory samples, plus a destroy notification.
 */
package com.meituan.metrics.sampler;

public interface SamplerCallback {

    void onCpu(double v);

    void onFPS(double fps);

    void onMemory(double v);

    void destroy();
}
