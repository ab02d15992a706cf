/*
 * Lets the host supply the title bar. From a context, the JSON description of the title and a
 * resource provider, it returns a LineTitleLayout paired with the ZIndexFrameLayout params used to
 * place it.
 */
package com.sankuai.meituan.android.knb.listener;

import android.content.Context;
import android.util.Pair;

import com.dianping.titans.widget.DynamicTitleParser;
import com.dianping.titans.widget.LineTitleLayout;
import com.dianping.titans.widget.ZIndexFrameLayout;

import org.json.JSONObject;

/**
 * 创建网页容器中的动态TitleBar
 */
public interface TitleLayoutProvider {

    Pair<LineTitleLayout, ZIndexFrameLayout.LayoutParams> createTitleLayout(Context context,
                                                                            JSONObject data,
                                                                            DynamicTitleParser.ResourceProvider resourceProvider);
}
