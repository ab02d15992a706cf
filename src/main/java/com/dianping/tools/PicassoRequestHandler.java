/*
 * Turns a raw API response into a Picasso model with its data and script contents reassembled,
 * then hands it to the subclass's typed onRequestFinish. Every other outcome goes to the typed
 * onRequestFailed as a message. Scripts are rebuilt through PicassoCache, using a query that holds
 * the group and script names.
 */
package com.dianping.tools;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.impl.BasicMApiResponse;
import com.dianping.model.Picasso;
import com.dianping.model.SimpleMsg;
import com.dianping.picassocache.PicassoCache;
import com.dianping.picassocache.PicassoCacheUtils;
import com.dianping.picassocache.PicassoQuery;
import com.dianping.picassocache.JsFileSpec;

import java.util.Map;

public abstract class PicassoRequestHandler
		implements RequestHandler<MApiRequest, MApiResponse>
{

	public PicassoRequestHandler()
	{
	}

	@Override
	public void onRequestFinish(final MApiRequest request, final MApiResponse response)
	{

		// A null result counts as a failure and is passed on whole, so the response's own message
		// is used.
		if (response.result() != null)
		{
			Object error;
			error = null;
			if (response.result() instanceof DPObject)
			{
				try
				{
					if (request.decoder() != null)
					{
						DPObject dpObj = (DPObject) response.result();
						Picasso picasso = (Picasso) dpObj.decodeToObject(request.decoder());


						//将分段下发的data内容拼接为完整字符串
						String data = PicassoCacheUtils.INSTANCE.stringFor64(dpObj.getString("data"), dpObj.getStringArray("fuck64kdatalist"));

						// data was joined by stringFor64 from the "data" field and the chunk list
						// under the second key, and it replaces the decoded field.
						picasso.data = data;
						String picassoGroupName = picasso.group;
						PicassoQuery parameters = new PicassoQuery();
						parameters.setGroupName(picassoGroupName);
						// One script sets a single file name, several set the name array, and zero
						// sets neither.
						if (picasso.js.length == 1)
						{
							parameters.setFileName(picasso.js[0].name);
						}
						if (picasso.js.length > 1)
						{
							String[] JSArray = new String[picasso.js.length];
							for (int i = 0; i < picasso.js.length; i++)
							{
								JSArray[i] = picasso.js[i].name;
							}
							parameters.setFileNames(JSArray);
						}

						//获取js动态库的内容
						JsFileSpec[] content_array = new JsFileSpec[picasso.js.length];
						for (int i = 0; i < picasso.js.length; i++)
						{
							JsFileSpec content = new JsFileSpec();
							content.setName(picasso.js[i].name);
							content.setHashcode(picasso.js[i].hashcode);
							content.setContent(picasso.js[i].content);
							content.setParts(picasso.js[i].contentList);
							content_array[i] = content;
						}

						//对数据进行处理
						Map<String, String> contentMap = PicassoCache.INSTANCE.buildFileMap(parameters, content_array, true);

						//根据js的名称对当前动态库赋值上已解析完的js内容
						for (Map.Entry<String, String> mapEntry : contentMap.entrySet())
						{
							// Each map key is a script name; its value replaces the content of
							// every script entry with that name.
							String key = mapEntry.getKey();
							String value = mapEntry.getValue();

							for (int j = 0; j < picasso.js.length; j++)
							{
								if (picasso.js[j].name.equals(key))
								{
									picasso.js[j].content = value;
								}
							}
						}

						// Returning here keeps the success path from also reaching the failure
						// call below.
						onRequestFinish(request, picasso);
						return;
					}
					else
					{
						error = "request decoder is null,can not decode to module.";
					}
				}
				catch (Exception exception1)
				{
					// Any exception thrown while decoding or merging becomes the failure cause,
					// wrapped with the response's status code.
					exception1.printStackTrace();
					error = exception1;
				}
			}
			else
			{
				error = "decode to model require response result is DPObject.";
			}
			onRequestFailed(request, BasicMApiResponse.message(response.statusCode(), error));
		}
		else
		{
			onRequestFailed(request, response);
		}
	}

	/**
	 * Untyped failures are reduced to their message before they reach the typed overload.
	 */
	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse mapiResponse)
	{
		onRequestFailed(request, mapiResponse.message());
	}

	public abstract void onRequestFinish(MApiRequest <Picasso> request, Picasso module);

	public abstract void onRequestFailed(MApiRequest <Picasso> request, SimpleMsg simplemsg);
}
