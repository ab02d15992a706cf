/*
 * Per-URL entry held by MediaBatchVisionManager. It holds a map of video beans by video id, which
 * putVideoBean creates on first use, and a preview index callback. Both fields start null.
 */
package com.dianping.bizcomponent.picasso.model;

import com.dianping.bizcomponent.picasso.interfaces.PreviewInterface;
import com.dianping.bizcomponent.widgets.videoview.bean.BizMixedMediaBean;
import com.meituan.android.paladin.b;

import java.util.LinkedHashMap;

public class MediaBatchVisonViewModel {

    public LinkedHashMap<String, BizMixedMediaBean> videoBeanMap;

    public PreviewInterface previewInterface;

    static {
        b.a("d68be49e11bf9b37e99e8a799755e0a3");
    }
}
