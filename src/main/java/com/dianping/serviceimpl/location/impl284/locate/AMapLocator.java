/*
 * Passes the context and the cell and Wi-Fi lists to AssistLocator and overrides its hooks for the
 * POST URL, request formatting, entity building and sending.
 */
package com.dianping.serviceimpl.location.impl284.locate;

import android.content.Context;

import com.dianping.serviceimpl.location.impl284.model.CellModel;
import com.dianping.serviceimpl.location.impl284.model.WifiModel;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

public class AMapLocator extends AssistLocator {
    /**
     * Plain HTTP endpoint that getHttpPostUrl hands to the superclass.
     */
    private static final String A_LOC_URL = "http://naps.amap.com/SAPS/r";

    /**
     * Both lists go straight to the superclass constructor; this class keeps no fields of its own.
     */
    public AMapLocator(Context context, List<CellModel> cellModelList, List<WifiModel> wifiModelList) {
        super(context, cellModelList, wifiModelList);
    }

    /**
     * Returns the fixed constant, so every instance posts to the same endpoint.
     */
    @Override
    protected String getHttpPostUrl() {
        return A_LOC_URL;
    }

    @Override
    protected String formatRequest() {
        return null;
    }

    @Override
    protected HttpEntity getHttpEntity(String request) throws UnsupportedEncodingException {
        return null;
    }

    @Override
    protected void sendRequest(HttpClient httpClient, HttpPost httpPost) throws IOException {
    }
}
