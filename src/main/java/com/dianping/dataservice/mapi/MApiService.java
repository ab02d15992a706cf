package com.dianping.dataservice.mapi;

import com.dianping.dataservice.Adapters;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.RequestListener2;

/**
 * 网络服务接口
 * <p>
 * Callers use it in two forms: with MApiRequest and a RequestHandler, or with MApiRequestSpec and a
 * RequestListener2. An implementation overrides one form; the other form reaches it through
 * these defaults (every MApiRequestSpec here is an MApiRequest).
 */
public interface MApiService {

    @SuppressWarnings("unchecked")
    default void exec(MApiRequest request, RequestHandler<MApiRequest, MApiResponse> handler) {
        exec((MApiRequestSpec) request, (RequestListener2<MApiRequestSpec, MApiResponse>) Adapters.listener(handler, null));
    }

    default MApiResponse execSync(MApiRequest request) {
        return execSync((MApiRequestSpec) request);
    }

    @SuppressWarnings("unchecked")
    default void abort(MApiRequest request, RequestHandler<MApiRequest, MApiResponse> handler, boolean mayInterruptIfRunning) {
        abort((MApiRequestSpec) request, (RequestListener2<MApiRequestSpec, MApiResponse>) Adapters.listener(handler, null),
                mayInterruptIfRunning);
    }

    @SuppressWarnings("unchecked")
    default void exec(MApiRequestSpec request, RequestListener2<MApiRequestSpec, MApiResponse> listener) {
        exec((MApiRequest) request, (RequestHandler<MApiRequest, MApiResponse>) Adapters.handler(listener, null));
    }

    default MApiResponse execSync(MApiRequestSpec request) {
        return execSync((MApiRequest) request);
    }

    @SuppressWarnings("unchecked")
    default void abort(MApiRequestSpec request, RequestListener2<MApiRequestSpec, MApiResponse> listener, boolean mayInterruptIfRunning) {
        abort((MApiRequest) request, (RequestHandler<MApiRequest, MApiResponse>) Adapters.handler(listener, null),
                mayInterruptIfRunning);
    }
}
