/*
 * Builds analytics Analyzer instances for the pay SDK. Each one serializes with Gson, sends
 * through the HttpClient given to the factory, and stamps every record with the app's channel and
 * device id via ChannelInterceptor.
 */
package com.dianping.pay;

import android.content.Context;

import com.dianping.utils.DeviceUtils;
import com.dianping.utils.Environment;
import com.google.gson.Gson;
import com.meituan.android.common.analyse.mtanalyse.Analyzer;
import com.meituan.android.common.analyse.mtanalyse.interfaces.AnalyseInterceptor;
import com.meituan.android.common.analyse.mtanalyse.interfaces.JsonSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class PayAnalyzerFactory implements Analyzer.AnalyzerFactory {
    private HttpClient httpClient;

    public PayAnalyzerFactory(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Analyzer getAnalyzer(Context context) {
        // A fresh interceptor list and Analyzer are made per call; only the HttpClient is shared
        // between them.
        List<AnalyseInterceptor> interceptors = new ArrayList<>();
        interceptors.add(new ChannelInterceptor(context));
        Analyzer analyzer = new Analyzer(context,new GsonSerializer(),httpClient);
        analyzer.addInterceptors(interceptors);
        return analyzer;
    }

    static class GsonSerializer implements JsonSerializer {

        private Gson gson;

        public GsonSerializer() {
            // One Gson per serializer, reused for every record it serializes.
            this.gson = new Gson();
        }

        @Override
        public String serialize(Object obj) {
            return gson.toJson(obj);
        }
    }

    static class ChannelInterceptor implements AnalyseInterceptor {

        private Context mContext;

        public ChannelInterceptor(Context context) {
            mContext = context;
        }

        @Override
        public void process(Map<String, Object> analyseData) {
            // Overwrites any ch or uuid already present in the record.
            analyseData.put("ch", Environment.source());
            analyseData.put("uuid", DeviceUtils.dpid());
        }
    }
}
