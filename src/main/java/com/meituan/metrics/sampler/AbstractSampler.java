/*
 * Base for samplers built on the metrics model: both event types are reported as "default", and
 * subclasses share a number format with at most two decimals.
 */
package com.meituan.metrics.sampler;

import com.meituan.metrics.model.MetricsModel;

import java.text.DecimalFormat;

public abstract class AbstractSampler extends MetricsModel {

    protected static final DecimalFormat decimalFormat = new DecimalFormat("#.##");

    @Override
    public String getEventType() {
        return "default";
    }

    @Override
    public String getLocalEventType() {
        return "default";
    }
}
