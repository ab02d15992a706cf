/*
 * Implements Client with methods that take no action: exec and abort return at once, and execSync
 * returns null for every request.
 */
package com.dianping.babel.client;

import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.Response;
import com.meituan.android.paladin.b;

public class JSonClient implements Client{
    @Override
    public void exec(Request request, RequestHandler requestHandler) {

    }

    @Override
    public Response execSync(Request request) {
        return null;
    }

    @Override
    public void abort(Request request, RequestHandler requestHandler, boolean b) {

    }

    static {
        b.a("b0a105c81d7904d42937fa2755999df3");
    }
}
