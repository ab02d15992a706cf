/*
 * Rewrites the scheme and host of each outgoing request to those held in the shared EPassportEnv
 * singleton, keeping the path and query. Before each rewrite, adjustHost resets that singleton
 * from the account's part type, unless the environment is beta. Outside beta the target host is
 * therefore recomputed on every request, and other readers of EPassportEnv see the updated values.
 */
package com.meituan.epassport.libcore.network.interceptor;

import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.libcore.network.EPassportEnv;
import com.meituan.epassport.libcore.network.NetworkConstant;
import com.sankuai.meituan.retrofit2.HttpUrl;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

public class EPassportEnvInterceptor implements Interceptor {
    static {
        b.a("33a46898d307fe206b6f4b98560e1ba9");
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        adjustHost();
        // Outside beta adjustHost has just set both values, so this pass-through can only be taken
        // in beta when scheme or host was left empty.
        if (TextUtils.isEmpty(EPassportEnv.INSTANCE.getScheme()) || TextUtils.isEmpty(EPassportEnv.INSTANCE.getHost())) {
            return chain.proceed(chain.request());
        }
        HttpUrl httpUrl = HttpUrl.parse(chain.request().url());
        // A URL the parser rejects is forwarded unchanged rather than failing the request.
        if (httpUrl == null) {
            return chain.proceed(chain.request());
        }
        String url = httpUrl.newBuilder()
                .scheme(EPassportEnv.INSTANCE.getScheme())
                .host(EPassportEnv.INSTANCE.getHost())
                .build()
                .toString();
        return chain.proceed(
                chain.request().newBuilder()
                        .url(url)
                        .build());
    }

    private void adjustHost() {
        // In beta the scheme and host set elsewhere are kept as they are.
        if (EPassportEnv.INSTANCE.isBeta()) {
            return;
        }
        int partType = AccountGlobal.INSTANCE.getAccountParams().getPartType();
        // The first part type listed in PROTECT_PART_TYPE that matches selects the protected host
        // and returns; any other part type falls through to the default host.
        for (int part : NetworkConstant.PROTECT_PART_TYPE) {
            if (partType == part) {
                EPassportEnv.INSTANCE.setHost("protected.passport.example");
                EPassportEnv.INSTANCE.setScheme("https");
                return;
            }
        }
        EPassportEnv.INSTANCE.setHost("passport.example");
        EPassportEnv.INSTANCE.setScheme("https");
    }
}
