/*
 * Turns a finished network request into a Picasso model or an error for subclasses.
 * onRequestFinish and onRequestFailed cast to the API types and route to handleResponse or
 * handleError. handleResponse decodes the result and rejoins the split data. It then stores the
 * returned js files through PicassoCache, copies the cached contents back onto the model and calls
 * onPicassoLoaded. Each failure path instead reaches onPicassoFailed with a SimpleMsg.
 */
package com.dianping.tools;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.Response;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.model.Picasso;
import com.dianping.model.SimpleMsg;

import java.util.Map;
import java.util.Set;

public abstract class PicassoResponseHandler implements RequestHandler {

    @Override
    public void onRequestFailed(Request request, Response response2) {
        // The casts assume the client passes MApiRequest and MApiResponse; any other type throws
        // ClassCastException here.
        handleError((MApiRequest) request, (MApiResponse) response2);
    }

    @Override
    public void onRequestFinish(Request request, Response response2) {
        handleResponse((MApiRequest) request, (MApiResponse) response2);
    }

    public void handleResponse(MApiRequest request, MApiResponse response) {
        // A null result counts as a failure and goes to handleError, which uses the response's own
        // message.
        if (response.result() != null) {
            Object errorMsg = null;
            if (response.result() instanceof DPObject) {
                if (request.decoder() != null) {
                    DPObject dpObject = (DPObject) response.result();
                    try {

                        // request.decoder() supplies the decoder. Any exception from decoding, caching
                        // or a null js array ends in onPicassoFailed, with the exception as the
                        // error.
                        Picasso picassoInfo = (Picasso) dpObject.decodeToObject(request.decoder());
                        // The data string is replaced by joining it with a string array from the
                        // same object, so data sent in pieces is rebuilt before use.
                        picassoInfo.data = com.dianping.picassocache.PicassoCache.INSTANCE.joinNames(dpObject.getString("data"), dpObject.getStringArray("fuck64kdatalist"));

                        /********************Js缓存存储********************/
                        String group = picassoInfo.group;
                        com.dianping.picassocache.PicassoQuery query = new com.dianping.picassocache.PicassoQuery();
                        /*************设置查询条件**************/
                        query.setGroupName(group);
                        //有可能返回多个js，
                        if (picassoInfo.js.length == 1) {
                            query.setFileName(picassoInfo.js[0].name);
                        }
                        if (picassoInfo.js.length > 1) {
                            String[] fileNameList = new String[picassoInfo.js.length];
                            for (int i = 0; i < picassoInfo.js.length; i++) {
                                fileNameList[i] = picassoInfo.js[i].name;
                            }
                            query.setFileNames(fileNameList);
                        }

                        // Each js entry becomes a spec with its name, hash, content and parts
                        // list; buildFileMap takes the query and these specs and returns
                        // name-to-content pairs.
                        com.dianping.picassocache.JsFileSpec[] fileSpecs = new com.dianping.picassocache.JsFileSpec[picassoInfo.js.length];
                        for (int i = 0; i < picassoInfo.js.length; i++) {
                            com.dianping.picassocache.JsFileSpec spec = new com.dianping.picassocache.JsFileSpec();
                            spec.setName(picassoInfo.js[i].name);
                            spec.setHashcode(picassoInfo.js[i].hashcode);
                            spec.setContent(picassoInfo.js[i].content);
                            spec.setParts(picassoInfo.js[i].contentList);
                            fileSpecs[i] = spec;
                        }
                        Map<String, String> fileMap = com.dianping.picassocache.PicassoCache.INSTANCE.buildFileMap(query, fileSpecs, true);
                        Set<Map.Entry<String, String>> entries = fileMap.entrySet();
                        for (Map.Entry<String, String> entry : entries) {
                            //key为name，js的名字；value为content,js的内容
                            String key = entry.getKey();
                            String value = entry.getValue();
                            //通过js的name来关联name和content
                            for (int i = 0; i < picassoInfo.js.length; i++) {
                                // Matching is by name, so every js entry with that name gets the
                                // content; an entry with a null name throws NullPointerException,
                                // which goes to the catch below.
                                if (picassoInfo.js[i].name.equals(key)) {
                                    picassoInfo.js[i].content = value;
                                }
                            }
                        }

                        // onPicassoLoaded runs inside the try, so an exception thrown by the
                        // subclass is also caught, and onPicassoFailed is then called.
                        onPicassoLoaded(request, picassoInfo);
                        return;
                    } catch (Exception e) {
                        errorMsg = e;
                        e.printStackTrace();
                    }
                } else
                    errorMsg = "request decoder is null,can not decode to module.";
            } else
                errorMsg = "decode to model require response result is DPObject.";

            // Reached after a caught exception, a non-DPObject result or a missing decoder.
            // errorMsg is wrapped together with the status code.
            onPicassoFailed(request, com.dianping.dataservice.mapi.impl.BasicMApiResponse.message(response.statusCode(), errorMsg).message());
        } else {
            handleError(request, response);
        }

    }

    public void handleError(MApiRequest request, MApiResponse response) {
        // Passes the response's message straight through; handleResponse also lands here when the
        // result is null.
        onPicassoFailed(request, response.message());
    }

    /**
     * Receives the model with its data joined and its js contents taken from the cache map.
     */
    public abstract void onPicassoLoaded(MApiRequest<Picasso> requestInfo, Picasso result);

    public abstract void onPicassoFailed(MApiRequest<Picasso> requestInfo, SimpleMsg error);
}
