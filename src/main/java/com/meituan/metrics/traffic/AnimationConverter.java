package com.meituan.metrics.traffic;

/**
 * A listener that TrafficManager keeps for the traffic it records.
 */
public interface AnimationConverter {
}
