/*
 * Registers the device with a mock server named in a deep link, then switches the app's debug
 * hosts to that server. The url query parameter is decoded and must match mockMatch by scheme,
 * host and port. It is then fetched with a GET carrying the device id. On any response, the user
 * picks an environment, which is stored, and all debug domains and statistics are pointed at
 * mockMatch. OkHttp callbacks run off the main thread, so their UI work is posted to the main
 * looper.
 */
package com.dianping.debug.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.dianping.app.DPActivity;
import com.dianping.app.DpidManager;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.app.MerMApiDebug;
import com.meituan.android.cipstorage.m;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.paladin.b;

import java.io.IOException;
import java.net.URLDecoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class StfMockActivity extends MerchantActivity {
	String mockMatch = "https://appmock.mock.example/";
	static {
		b.a("39b12dff478f3b20aee3abfdeefb1b57");
	}
	/**
	 * Environment choices shown in the dialog; the picked one is saved under the loginMock
	 * preference.
	 */
	private static final String[] LogInMock = {"product", "beta", "ppe"};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		String uriParm = "";
		if(uri != null) {
			uriParm = uri.getQueryParameter("url");
			// An absent parameter becomes an empty string, so the check below finds no scheme and
			// shows the failure toast.
			uriParm = uriParm == null ? "" : URLDecoder.decode(uriParm);
		}
		if (!isMockUrl(uriParm)) {
			showShortToast("注册失败");
			return;
		}
		OkHttpClient history=new OkHttpClient();  
		final Request request = new Request.Builder().url(uriParm).get().addHeader("pragma-dpid",DpidManager.getInstance().getDpid()).build();  
		Call call=history.newCall(request);  
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call failedCall, IOException e) {
				// Callbacks arrive on a background thread, so the toast is posted to the main
				// looper.
				new Handler(StfMockActivity.this.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						showShortToast("注册失败");
					}
				});
			}
			@Override
			public void onResponse(Call finishedCall, Response response) throws IOException {
				// The body is closed unread; any response that arrives, whatever its status,
				// counts as a successful registration.
				response.body().close();
				new Handler(StfMockActivity.this.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						onSuccessRegisteMock();
					}
				});
			}
		});
	}
	private boolean isMockUrl(String url) {
		Uri target = Uri.parse(url);
		Uri mock = Uri.parse(mockMatch);
		return mock.getScheme().equalsIgnoreCase(target.getScheme())
				&& mock.getHost().equalsIgnoreCase(target.getHost())
				&& mock.getPort() == target.getPort();
	}
	private void onSuccessRegisteMock() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择mock环境");
        builder.setItems(LogInMock, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// commit writes synchronously, so the choice is stored before the domains change.
            	DPActivity.preferences().edit().putString("loginMock", LogInMock[which]).commit();
            	MerMApiDebug hostConfig = (MerMApiDebug)getService("mapi_debug");
                hostConfig.setSwitchDomain(mockMatch);
                hostConfig.setMapiDomain(mockMatch);
                hostConfig.setOneDebugDomain(mockMatch);
                hostConfig.setThreeDebugDomain(mockMatch);
                hostConfig.setTwoDebugDomain(mockMatch);
                hostConfig.setFourDebugDomain(mockMatch);
                hostConfig.setFiveDebugDomain(mockMatch);
                hostConfig.setSixDebugDomain(mockMatch);
                hostConfig.setConfigDebugDomain(mockMatch);
                hostConfig.setLocateDebugDomain(mockMatch);
                m cstorage = m.a(StfMockActivity.this, "com.dianping.mapidebugagent", 2);
                cstorage.a("setSwitchDomain", hostConfig.switchDomain());
                cstorage.a("setMapiDomain", hostConfig.mapiDomain());
                cstorage.a("setOneDebugDomain", hostConfig.oneDebugDomain());
                cstorage.a("setTwoDebugDomain", hostConfig.twoDebugDomain());
                cstorage.a("setThreeDebugDomain", hostConfig.threeDebugDomain());
                cstorage.a("setFourDebugDomain", hostConfig.fourDebugDomain());
                cstorage.a("setFiveDebugDomain", hostConfig.fiveDebugDomain());
                cstorage.a("setSixDebugDomain", hostConfig.sixDebugDomain());
                cstorage.a("setConfigDebugDomain", hostConfig.configDebugDomain());
                cstorage.a("setLocateDebugDomain", hostConfig.locateDebugDomain());
				Statistics.enableDebug();
				Statistics.enableMock();
				Statistics.setMockUri(Uri.parse(mockMatch));
				// Marks the network environment as mock in the separate "environment" preferences.
				getSharedPreferences("environment", Context.MODE_PRIVATE).edit().putString("net", "mock").apply();
				showToast("成功注册到mock:"+LogInMock[which]+"环境");
                finish();
            }
        });
        // The dialog cannot be cancelled, so the user must pick an environment before the screen
        // can finish.
        builder.setCancelable(false);
        builder.show();
    }
}
