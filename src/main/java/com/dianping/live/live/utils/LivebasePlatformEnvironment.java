/*
 * A lazily created singleton whose isEnabled always returns true, alongside an enum of host
 * platform types.
 */
package com.dianping.live.live.utils;

/**
 * 环境及平台管理类
 */
public class LivebasePlatformEnvironment {

	// 混合平台类型
	public enum PLATFORM {
		UNKNOWN,	// 未明确平台的机器
		DP,
		MT,
		DPMER,
		WM,
		KL,
	}

	private static LivebasePlatformEnvironment instance = null;

	public static LivebasePlatformEnvironment getInstance() {
		if (instance == null) {
			instance = new LivebasePlatformEnvironment();
		}
		return instance;
	}

	public boolean isEnabled() {
		return true;
	}
}
