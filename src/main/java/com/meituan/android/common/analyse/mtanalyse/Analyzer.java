package com.meituan.android.common.analyse.mtanalyse;

import android.content.Context;

import com.meituan.android.common.analyse.mtanalyse.dao.Event;
import com.meituan.android.common.analyse.mtanalyse.interfaces.AnalyseInterceptor;
import com.meituan.android.common.analyse.mtanalyse.interfaces.JsonSerializer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.client.HttpClient;

/**
 * Keeps analytics events in the event table (DbController): each event's data goes through the
 * interceptors (which add the channel, the device...) and is kept as JSON with its name and time.
 */
public class Analyzer {

    /** Makes the analyzer a host app reports through (MtAnalyzer.init). */
    public interface AnalyzerFactory {
        Analyzer getAnalyzer(Context context);
    }

    static final String DB_NAME = "mtanalyse";

    private final DbController dbController;
    private final JsonSerializer serializer;
    private final HttpClient httpClient;
    private final List<AnalyseInterceptor> interceptors = new CopyOnWriteArrayList<AnalyseInterceptor>();

    public Analyzer(Context context, JsonSerializer serializer, HttpClient httpClient) {
        this.dbController = new DbController(DbOpenHelper.getInstance(context.getApplicationContext(), DB_NAME));
        this.serializer = serializer;
        this.httpClient = httpClient;
    }

    public void addInterceptors(List<AnalyseInterceptor> interceptors) {
        if (interceptors != null) {
            this.interceptors.addAll(interceptors);
        }
    }

    public void logEvent(String name, Map<String, Object> values) {
        Map<String, Object> data = values == null ? new HashMap<String, Object>() : new HashMap<String, Object>(values);
        for (AnalyseInterceptor interceptor : interceptors) {
            interceptor.process(data);
        }
        dbController.insert(new Event(null, name, "", serializer.serialize(data), (int) (System.currentTimeMillis() / 1000)));
    }
}
