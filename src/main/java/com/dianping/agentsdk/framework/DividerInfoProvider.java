package com.dianping.agentsdk.framework;

/**
 * A cell that describes the dividers of each of its sections; null leaves a section's default.
 */
public interface DividerInfoProvider {
    DividerInfo getDividerInfo(int section);
}
