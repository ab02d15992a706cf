/*
 * Builds a POST request whose response is decoded as a Picasso model; setPostRequestData stores
 * the URL, body parameters and script identifiers that buildUrl and buildParams read back.
 */
package com.dianping.tools;

import android.text.TextUtils;

import com.dianping.BabelManager;
import com.dianping.apimodel.BasePostRequestBin;
import com.dianping.model.Picasso;

import java.util.ArrayList;

public class PicassoPostRequestBin extends BasePostRequestBin
{
	static
	{
		com.meituan.android.paladin.b.a("7c33f99e7ce8f1cda54c5564d364f57a");
	}

	private String apiUrl = "";

	ArrayList<String> postParams = new ArrayList<String>();

	public void setPostRequestData(String apiUrl, String picasso_group, String picasso_name, String[] picasso_array, ArrayList<String> postList)
	{
		this.apiUrl = apiUrl;
		if(postList != null)
		{
			// The caller's list is stored by reference, so changes to it before buildParams runs
			// appear in the sent parameters; null keeps the empty list.
			postParams = postList;
		}
		protocolType = 1;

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
	}

	@Override
	protected String buildUrl()
	{
		//picasso
		if(this.needPicasso())
		{
			decoder = Picasso.DECODER;
		}
		return BabelManager.getInstance().getHttpsUrl(apiUrl);
	}

	@Override
	protected String[] buildParams()
	{
		// Copies the list into an array in its original order; an empty list gives an empty array.
		String[] tmp = new String[postParams.size()];
		tmp = postParams.toArray(tmp);
		return tmp;
	}

	//重要，针对picasso框架是否需要加入，需要加入的地方都配上true
	@Override
	public boolean needPicasso()
	{
		return true;
	}
}
