/*
 * Base handler that ties a request to a BaseModel and an MvpCallBack. Each finish or failure first
 * removes the request from the model's table, then calls the abstract onMvpRequestFinish or
 * onMvpRequestFailed hook that subclasses implement. Start and progress events are ignored.
 */
package com.dianping.mvp;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;

public abstract class DefMvpHandler implements FullRequestHandle<MApiRequest, MApiResponse> {
    BaseModel model;
    MvpCallBack<DPObject> mvpCallBack;

    public DefMvpHandler(BaseModel model, MvpCallBack<DPObject> mvpCallBack) {
        this.model = model;
        this.mvpCallBack = mvpCallBack;
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // Done before the hook, so the model no longer tracks the request when subclass code runs.
        // removeRequest also calls abort on it.
        model.removeRequest(request);
        onMvpRequestFinish(request, response);
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        model.removeRequest(request);
        onMvpRequestFailed(request, response);

    }

    @Override
    public void onRequestStart(MApiRequest request) {

    }

    @Override
    public void onRequestProgress(MApiRequest request, int bytes, int totalBytes) {
    }

    public abstract void onMvpRequestFinish(MApiRequest request, MApiResponse response);

    public abstract void onMvpRequestFailed(MApiRequest request, MApiResponse response);
}
