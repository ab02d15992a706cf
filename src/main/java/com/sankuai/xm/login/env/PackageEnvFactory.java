/*
 * Holds the one active PackageEnv, which initPackageEnv chooses from the EnvType; getInstance
 * falls back to release if init has not run.
 */
package com.sankuai.xm.login.env;

import com.sankuai.xm.network.setting.EnvType;

import com.sankuai.xm.protobase.ProtoLog;

public class PackageEnvFactory {
	
	private static PackageEnv instance = null;
	
	/**
	 * A second call replaces the active environment, and a null envType throws
	 * NullPointerException in the switch.
	 */
	public static void initPackageEnv(EnvType envType) {
		switch (envType) {
		case ENV_RELEASE:
			instance = new ReleaseEnv();
			break;
		case ENV_STAGING:
			instance = new StagingEnv();
			break;
		case ENV_DEVELOP:
			instance = new DevelopEnv();
			break;
		// Any EnvType without its own case also gets release settings.
		default:
			instance = new ReleaseEnv();
			break;
		}
	}
	
	public final static PackageEnv getInstance() {
		if(instance == null) {
			ProtoLog.log("PackageEnvFactory no initPackageEnv,now use default env : release");
			instance = new ReleaseEnv();
		}
		return instance;
	}
}
