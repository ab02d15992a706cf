package com.dianping.nvnetwork;

import rx.Observable;

/**
 * The NV network's request service as its callers hold it (NVDefaultNetworkService.Builder
 * builds one): a request as an Observable, with a handler called back on the main thread, or
 * blocking; and a running request aborted.
 */
public interface NVNetworkService {

    Observable<Response> exec(Request request);

    void exec(Request request, RequestHandler handler);

    Response execSync(Request request);

    void abort(Request request);
}
