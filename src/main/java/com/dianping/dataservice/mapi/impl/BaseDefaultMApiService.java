/*
 * Forwards every MApiService call unchanged to an inner service chosen when the object is built.
 * The first two constructors load DefaultMApiService by name through its Context constructor. If
 * any step of that lookup or instantiation throws, they fall back to NormalMapiService. The third
 * constructor takes a ready service.
 */
package com.dianping.dataservice.mapi.impl;

import android.content.Context;

import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.util.BaseMapiUAHelper;
import com.meituan.android.paladin.b;

public class BaseDefaultMApiService implements MApiService {
	private MApiService realMapiService;

	static {
		b.a("8fe4ddd4a499defffea415f25c46e624");
	}

	public BaseDefaultMApiService(Context appContext){
		try{
			// Because the class is loaded by name, its absence shows up at runtime as an
			// exception, which the catch below handles.
			realMapiService=(MApiService) Class.forName("com.dianping.dataservice.mapi.impl.DefaultMApiService").getConstructor(Context.class).newInstance(appContext);
		}catch(Exception e){
			e.printStackTrace();
			realMapiService=new NormalMapiService(appContext);
		}
	}

	public BaseDefaultMApiService(Context appContext,String appKey,String appVersion){
		// initUA runs before the inner service is constructed, so the service is created after the
		// user-agent setup.
		BaseMapiUAHelper.initUA(appContext, appKey, appVersion);

        try{
            realMapiService=(MApiService) Class.forName("com.dianping.dataservice.mapi.impl.DefaultMApiService").getConstructor(Context.class).newInstance(appContext);
        }catch(Exception e){
            e.printStackTrace();
			realMapiService=new NormalMapiService(appContext);
        }
	}
	
	/**
	 * The service must be non-null, since every call is forwarded to it without a check.
	 */
	public BaseDefaultMApiService(MApiService service){
		realMapiService=service;
	}
	
	private static final String TAG = "mapi";
	@Override
	public void exec(MApiRequest request,
			RequestHandler<MApiRequest, MApiResponse> handler) {
		realMapiService.exec(request, handler);

	}
	
	@Override
	public MApiResponse execSync(MApiRequest request) {
		return realMapiService.execSync(request);
	}
	
	
	@Override
	public void abort(MApiRequest request,
			RequestHandler<MApiRequest, MApiResponse> handler, boolean cancelAll) {
		// cancelAll is passed through as given.
		realMapiService.abort(request, handler, cancelAll);
	}


}
