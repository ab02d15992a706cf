/*
 * Sends Picasso requests through the shared API client and passes the outcome to a callback the
 * caller supplies. fetchPicasso picks a GET or a POST request bin by the method string and fills
 * it from the cache parameters. It wraps the callback in a PicassoRequestHandler whose finish and
 * failure methods forward straight to it. The single instance is created when the class loads.
 */
package com.dianping.tools;

import com.dianping.babel.client.MApiClientManager;
import com.dianping.dataservice.Adapters;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.model.Picasso;
import com.dianping.model.SimpleMsg;
import com.dianping.picassocache.PicassoCacheParameters;

import java.util.ArrayList;

public class PicassoCacheManager
{
	private static PicassoCacheManager instance;

	static
	{
		com.meituan.android.paladin.b.a("4dfdde8455f85c079ee5dc6de33775a3");
	}

	static
	{
		instance = new PicassoCacheManager();
	}

	public final static String GET = "GET";
	public final static String POST = "POST";

	public static PicassoCacheManager getInstance()
	{
		if(instance == null)
		{
			instance = new PicassoCacheManager();
		}
		return instance;
	}

	/**
	 * The method string is compared case-sensitively against GET and POST; any other value, such
	 * as "get", sends nothing and never calls the callback. cacheType is used only for GET and
	 * postList only for POST.
	 */
	public void fetchPicasso(String apiUrl, PicassoCacheParameters parameters, CacheType cacheType, final FetchPicassoCallback picassoCallback, String method, ArrayList<String> postList)
	{
		if(GET.equals(method))
		{
			PicassoGetRequestBin bin = new PicassoGetRequestBin();
			if(parameters != null)
			{
				bin.setGetRequestData(apiUrl, parameters.getJsGroup(), parameters.getJsName(), parameters.getJsArray(), cacheType);
			}
			else
			{
				// Without parameters the bin gets an empty group and name and a null array, which
				// it replaces with its placeholder name.
				bin.setGetRequestData(apiUrl, "", "", null, cacheType);
			}
			MApiClientManager.getInstance().getApiClient().sendRequest(bin.getRequest(), Adapters.listener(new PicassoRequestHandler()
			{
				@Override
				public void onRequestFinish(MApiRequest<Picasso> request, Picasso module)
				{
					picassoCallback.onFinished(request, module);
				}

				@Override
				public void onRequestFailed(MApiRequest<Picasso> request, SimpleMsg msg)
				{
					picassoCallback.onFailed(request, msg);
				}
			}, null));
		}
		else if(POST.equals(method))
		{
			PicassoPostRequestBin bin = new PicassoPostRequestBin();
			if(parameters != null)
			{
				bin.setPostRequestData(apiUrl, parameters.getJsGroup(), parameters.getJsName(), parameters.getJsArray(), postList);
			}
			else
			{
				bin.setPostRequestData(apiUrl, "", "", null, postList);
			}
			MApiClientManager.getInstance().getApiClient().sendRequest(bin.getRequest(), Adapters.listener(new PicassoRequestHandler()
			{
				@Override
				public void onRequestFinish(MApiRequest<Picasso> request, Picasso module)
				{
					picassoCallback.onFinished(request, module);
				}

				@Override
				public void onRequestFailed(MApiRequest<Picasso> request, SimpleMsg msg)
				{
					picassoCallback.onFailed(request, msg);
				}
			}, null));
		}
	}

	/**
	 * Receives either the decoded Picasso model or the failure message for one request.
	 */
	public interface FetchPicassoCallback
	{
		void onFinished(MApiRequest<Picasso> request, Picasso picasso);
		void onFailed(MApiRequest<Picasso> request, SimpleMsg msg);
	}
}
