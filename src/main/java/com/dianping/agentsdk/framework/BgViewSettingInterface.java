package com.dianping.agentsdk.framework;

/** A cell whose sections have a background view behind them. */
public interface BgViewSettingInterface {
    BackgroundViewInfo getBackgroundView(int section);
}
