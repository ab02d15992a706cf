/*
 * Sends Picasso requests for a caller. requestPicasso picks a GET or POST request by the method
 * string and fills it from the query. It then hands the request to the shared API client, with a
 * handler that forwards the outcome to the caller's callback. getInstance hands out one shared
 * instance and creates it again only if the field is null.
 */
package com.dianping.tools;

import com.dianping.babel.client.MApiClientManager;
import com.dianping.dataservice.Adapters;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.model.Picasso;
import com.dianping.model.SimpleMsg;

import java.util.ArrayList;

public class PicassoRequester {
    static {
        com.meituan.android.paladin.b.a("4dfdde8455f85c079ee5dc6de33775a3");
    }

    private static PicassoRequester instance = new PicassoRequester();

    public static PicassoRequester getInstance() {
        if (instance == null) {
            instance = new PicassoRequester();
        }
        return instance;
    }

    public void requestPicasso(String url, com.dianping.picassocache.PicassoQuery query, CacheType cacheType, final RequestCallback callback, String method, ArrayList<String> postParams) {
        // The method must equal "GET" or "POST" exactly; any other value, including null or lower
        // case, sends nothing, and the callback is never called.
        if ("GET".equals(method)) {
            PicassoGetRequest request = new PicassoGetRequest();
            // A null query still sends the request: an empty group and name with no file list make
            // setParams use its marker name.
            if (query != null) {
                request.setParams(url, query.getGroupName(), query.getFileName(), query.getFileNames(), cacheType);
            } else {
                request.setParams(url, "", "", null, cacheType);
            }
            // The anonymous handler only relays; decoding and cache work happen in
            // PicassoResponseHandler before onPicassoLoaded is reached.
            MApiClientManager.getInstance().getApiClient().sendRequest(request.getRequest(), Adapters.listener(new PicassoResponseHandler() {
                @Override
                public void onPicassoLoaded(MApiRequest<Picasso> requestInfo, Picasso result) {
                    callback.onFinished(requestInfo, result);
                }

                @Override
                public void onPicassoFailed(MApiRequest<Picasso> requestInfo, SimpleMsg error) {
                    callback.onFailed(requestInfo, error);
                }
            }, null));
        } else if ("POST".equals(method)) {
            PicassoPostRequest postRequest = new PicassoPostRequest();
            if (query != null) {
                // cacheType is not used on this path; postParams goes straight into the request
                // and may be null.
                postRequest.setParams(url, query.getGroupName(), query.getFileName(), query.getFileNames(), postParams);
            } else {
                postRequest.setParams(url, "", "", null, postParams);
            }
            MApiClientManager.getInstance().getApiClient().sendRequest(postRequest.getRequest(), Adapters.listener(new PicassoResponseHandler() {
                @Override
                public void onPicassoLoaded(MApiRequest<Picasso> requestInfo, Picasso result) {
                    callback.onFinished(requestInfo, result);
                }

                @Override
                public void onPicassoFailed(MApiRequest<Picasso> requestInfo, SimpleMsg error) {
                    callback.onFailed(requestInfo, error);
                }
            }, null));
        }
    }

    /**
     * Receives the outcome of requestPicasso: onFinished gets the decoded model and onFailed gets
     * the error message built by the response handler.
     */
    public interface RequestCallback {
        void onFailed(MApiRequest<Picasso> requestInfo, SimpleMsg error);

        void onFinished(MApiRequest<Picasso> requestInfo, Picasso result);
    }

}
