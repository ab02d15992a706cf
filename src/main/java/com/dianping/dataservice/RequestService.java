package com.dianping.dataservice;

/**
 * Runs requests: exec delivers to the handler later, execSync blocks for the response, and abort
 * stops a request that was given to exec with the same handler (its handler then hears nothing).
 */
public interface RequestService<T extends Request, R extends Response> {
    void exec(T request, RequestHandler<T, R> handler);

    R execSync(T request);

    void abort(T request, RequestHandler<T, R> handler, boolean mayInterruptIfRunning);
}
