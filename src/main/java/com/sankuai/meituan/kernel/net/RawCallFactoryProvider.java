/*
 * Contract for looking up a Retrofit raw call factory by name.
 */
package com.sankuai.meituan.kernel.net;

import com.sankuai.meituan.retrofit2.raw.RawCall;

public interface RawCallFactoryProvider {
    RawCall.Factory getCallFactory(String name);
}
