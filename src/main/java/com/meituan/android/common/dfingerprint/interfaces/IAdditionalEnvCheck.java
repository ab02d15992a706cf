package com.meituan.android.common.dfingerprint.interfaces;

import java.util.Map;

/**
 * The host's extra environment checks, added to the fingerprint data when the collection asks for
 * the environment (the id request does, the plain data does not): check name to result.
 */
public interface IAdditionalEnvCheck {
    Map<String, String> envInfo();
}
