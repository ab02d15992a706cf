/*
 * Common base for pay business requests. Subclasses supply only a path and their own parameters,
 * while the base adds shared device and app parameters before the request runs. It builds the URL
 * from the provider host, the path and an optional user token.
 */
package com.meituan.android.paycommon.lib.request;

import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.paycommon.lib.config.MTPayConfig;
import com.meituan.android.paycommon.lib.config.MTPayProvider;

import java.util.IllegalFormatException;

public abstract class BaseBusinessRequest<T> extends PayAsyncRequest<T> {

    /**
     * Read once when the request object is created; a null provider makes getUrl throw and makes
     * initParams skip all common parameters.
     */
    public MTPayProvider provider = MTPayConfig.getProvider();

    @Override
    protected void initBeforeRequest() {
        super.initBeforeRequest();
        initParams();
    }
    @Override
    public String getUrl() throws IllegalFormatException {
        if (provider == null) {
            throw new NullPointerException("provider is null");
        }

        Uri.Builder builder = Uri.parse(createUrl()).buildUpon();

        // The token query parameter is added only for a non-empty token, so a signed-out user gets
        // the bare URL.
        if (!TextUtils.isEmpty(provider.getUserToken())) {
            builder.appendQueryParameter("token", provider.getUserToken());
        }

        return builder.toString();
    }

    public boolean isNeedFingerPrint(){
      return true;
    }

    public String createUrl(){
        return provider.getMTGuardHost()+createPath();
    }

    public abstract String createPath();

    private void initParams() {
        if (provider != null) {
            getParam().put("nb_channel", provider.getChannel());
            getParam().put("nb_platform",provider.getPlatform());
            getParam().put("nb_osversion",provider.getOsVersion());
            getParam().put("nb_version", "2.4.6");
            Location location = provider.getLocation();
            if(location != null) {
                // Sent as latitude and longitude joined by an underscore, for example 39.9_116.4,
                // and left out when no location is known.
                getParam().put("nb_location", location.getLatitude() + "_" + location.getLongitude());
            }
            getParam().put("nb_ci",provider.getCityId());
            getParam().put("nb_deviceid",provider.getDeviceId());
            getParam().put("nb_uuid", provider.getUuid());
            getParam().put("nb_app",provider.getAppName());
            getParam().put("nb_appversion",provider.getAppVersionName());
            if(isNeedFingerPrint()){
              getParam().put("nb_fingerprint",provider.getFingerprint());
            }
        }
    }
}
