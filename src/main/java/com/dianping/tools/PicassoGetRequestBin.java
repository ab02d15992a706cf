/*
 * Builds a GET request whose response is decoded as a Picasso model, storing the group, name,
 * script array, URL and cache type that buildUrl later reads.
 */
package com.dianping.tools;

import android.net.Uri;
import android.text.TextUtils;

import com.dianping.BabelManager;
import com.dianping.apimodel.BaseGetRequestBin;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.model.Picasso;

public class PicassoGetRequestBin extends BaseGetRequestBin
{

	static
	{
		com.meituan.android.paladin.b.a("486fd8f1be4bef06ee0f162c848d2eed");
	}


	private String apiUrl = "";

	public void setGetRequestData(String apiUrl, String picasso_group, String picasso_name, String[] picasso_array, CacheType defaultType)
	{
		// If any of the three is set, all three are copied, so name "" with group "g" stores an
		// empty name; if none is set, only the name gets the placeholder.
		if(!TextUtils.isEmpty(picasso_name) || !TextUtils.isEmpty(picasso_group) || picasso_array != null)
		{
			this.picasso_name = picasso_name;
			this.picasso_array = picasso_array;
			this.picasso_group = picasso_group;
		}
		else
		{
			this.picasso_name = "not_have_picasso_name";
		}
		this.apiUrl = apiUrl;
		if(defaultType != null)
		{
			cacheType = defaultType;
		}
		protocolType = 1;
	}


	@Override
	protected String buildUrl()
	{
		//picasso
		if(this.needPicasso())
		{
			decoder = Picasso.DECODER;
		}
		return Uri.parse(BabelManager.getInstance().getHttpsUrl(apiUrl)).buildUpon().toString();
	}

	@Override
	public boolean needPicasso()
	{
		return true;
	}

}
