/*
 * Rewrites outgoing Apache HTTP requests before they are sent. Each RequestWrapper's URI gets a
 * __vhost query parameter, then any missing common tracking parameters filled from an
 * MTPayProvider, and the parent Candy interceptor then processes the rewritten request.
 * appendCommonParams is also a public static helper, which the web view fragment uses to add the
 * same parameters to page URLs.
 */
package com.meituan.android.paycommon.lib;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.common.candy.CandyHttpRequestInterceptor;
import com.meituan.android.paycommon.lib.config.MTPayProvider;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.protocol.HttpContext;

public class MTPayHttpRequestInterceptor extends CandyHttpRequestInterceptor {

    private MTPayProvider mProvider;

    public MTPayHttpRequestInterceptor(Context context, MTPayProvider provider) {
        super(context);
        this.mProvider = provider;
    }

    /**
     * Only RequestWrapper requests are rewritten and passed on to super.process; other request
     * types reach neither step. Any exception, including a malformed rewritten URI, is swallowed,
     * so this interceptor never throws.
     */
    @Override
    public void process(HttpRequest request, HttpContext httpContext) throws HttpException, IOException {
        try {
            if (request instanceof RequestWrapper) {
                RequestWrapper wrapper = (RequestWrapper) request;
                String uri = wrapper.getURI().toASCIIString();
                Uri.Builder builder = Uri.parse(uri).buildUpon();
                // appendQueryParameter adds rather than replaces, so this runs on every request
                // regardless of existing parameters.
                builder.appendQueryParameter("__vhost", "api.example");
                String newUri = builder.toString();
                newUri = appendCommonParams(newUri, mProvider);
                wrapper.setURI(new URI(newUri));
                super.process(request, httpContext);
            }
        } catch (Exception e) {
            // never crash
        }
    }

    /**
     * A parameter is added only when the URL lacks it or has it empty, so values already in the
     * URL win. Example: for a URL carrying uuid=abc, uuid stays abc and the other seven are
     * appended from the provider when absent.
     */
    public static String appendCommonParams(String url, MTPayProvider provider) {
        Uri declaredParamssUri = Uri.parse(url);
        Uri.Builder builder = declaredParamssUri.buildUpon();

        String ci = declaredParamssUri.getQueryParameter("ci");
        String uuid = declaredParamssUri.getQueryParameter("uuid");
        String vn = declaredParamssUri.getQueryParameter("version_name");
        String utmTerm = declaredParamssUri.getQueryParameter("utm_term");
        String utmCampaign = declaredParamssUri.getQueryParameter("utm_campaign");
        String utmMedium = declaredParamssUri.getQueryParameter("utm_medium");
        String utmContent = declaredParamssUri.getQueryParameter("utm_content");
        String utmSource = declaredParamssUri.getQueryParameter("utm_source");


        // The provider's city id string is parsed, and an unparsable value leaves cityId at 0.
        // Zero or negative ids are sent as an empty ci. Example: "10" gives ci=10, while "-3" or
        // "abc" gives ci= with no value.
        if (TextUtils.isEmpty(ci)) {
            // 无效或非正数的城市id传空串
            long cityId = 0L;
            try {
                cityId = Long.valueOf(provider.getCityId());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            builder.appendQueryParameter("ci", cityId <= 0 ? "" : String.valueOf(cityId));
        }
        if (TextUtils.isEmpty(uuid)) {
            builder.appendQueryParameter("uuid", provider.getUuid());
        }
        if (TextUtils.isEmpty(vn)) {
            builder.appendQueryParameter("version_name", provider.getAppVersionName());
        }
        if (TextUtils.isEmpty(utmTerm)) {
            // utm_term carries the numeric app version code, converted to a string.
            builder.appendQueryParameter("utm_term", String.valueOf(provider.getAppVersionCode()));
        }
        if (TextUtils.isEmpty(utmCampaign)) {
            builder.appendQueryParameter("utm_campaign", provider.getCampaign());
        }
        if (TextUtils.isEmpty(utmMedium)) {
            builder.appendQueryParameter("utm_medium", provider.getPlatform());
        }
        if (TextUtils.isEmpty(utmContent)) {
            builder.appendQueryParameter("utm_content", provider.getDeviceId());
        }
        if (TextUtils.isEmpty(utmSource)) {
            builder.appendQueryParameter("utm_source", provider.getChannel());
        }
        return builder.toString();
    }

}
