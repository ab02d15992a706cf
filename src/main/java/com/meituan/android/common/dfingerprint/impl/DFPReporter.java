/*
 * Sends fingerprint JSON through BaseReporter, rejecting empty payloads and always posting as
 * application_json. Instances come only from the nested Builder because the constructor is
 * private. Builder's overrides return Builder so chained calls keep the subtype, and build runs
 * the base build step before wrapping the builder.
 */
package com.meituan.android.common.dfingerprint.impl;

import com.meituan.android.common.utils.mtguard.network.BaseReporter;
import com.meituan.android.common.utils.mtguard.network.MTGContentType;
import com.meituan.android.common.utils.mtguard.network.IResponseParser;
import com.meituan.android.paladin.PaladinResources;

import okhttp3.Interceptor;

public class DFPReporter extends BaseReporter {
    static {
        PaladinResources.register("2c68e54512061ec5140e94f282aaea6d");
    }

    private DFPReporter(Builder builder) {
        super(builder);
    }

    @Override
    public boolean report(String json,MTGContentType contentType) {
        // An empty string returns false without sending; a null json throws here.
        if(json.isEmpty()){
            return false;
        }
        // The caller's contentType is ignored in favor of application_json.
        return super.report(json,MTGContentType.application_json);
    }

    public final static class Builder extends BaseReporter.Builder{

        @Override
        public Builder addResponseParser(IResponseParser parser){
            super.addResponseParser(parser);
            return this;
        }
        @Override
        public Builder addInterceptor(Interceptor interceptor) {
            super.addInterceptor(interceptor);
            return this;
        }

        @Override
        public DFPReporter build() {
            // The base build step runs for its effects, and whatever it returns is discarded.
            super.build();
            return new DFPReporter(this);
        }
    }
}
