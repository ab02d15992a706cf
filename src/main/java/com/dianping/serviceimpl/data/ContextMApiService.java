package com.dianping.serviceimpl.data;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.utils.DSLog;
import com.meituan.android.paladin.b;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ContextMApiService extends WrapperMApiService {

    static {
        b.a("3a4a95e55b4e27f1bd7cc2c587af6fc6");
    }

    private static final String TAG = ContextMApiService.class.getName();
    private MerchantActivity activity;

    public ContextMApiService(MerchantActivity activity, MApiService service) {
        super(service);
        this.activity = activity;
    }

    @Override
    public WrapperMApiRequest wrap(MApiRequest request) {
        String page = activity.getMyUrl();
        return new Request(request, page);
    }

    private static class Request extends WrapperMApiRequest {

        String page;

        public Request(MApiRequest realRequest, String page) {
            super(realRequest);
            this.page = page;
        }

        @Override
        public List<NameValuePair> headers() {
            // A new list is built so the wrapped request's own header list is never changed; null
            // headers become an empty list, and a null page adds nothing.
            List<NameValuePair> ret = new ArrayList<NameValuePair>();
            List<NameValuePair> old = super.headers();
            if (old != null) {
                ret.addAll(old);
            }
            if (page != null) {
                try {
                    ret.add(new BasicNameValuePair("pragma-page", URLEncoder.encode(page, "utf-8")));
                } catch (Exception e) {
                    DSLog.e(TAG, e.getMessage());
                }
            }
            return ret;
        }
    }
}
