/*
 * Mutable public holder for a collected event; index defaults to Integer.MAX_VALUE, the value the
 * reporter treats as no index.
 */
package com.dianping.ditingcollect;

import com.dianping.ditingcore.model.BasicStatisticModel;

public abstract class DTCollectStatisticModel<T, P> extends BasicStatisticModel {
    public String pageKey = null;
    public String mouduleKey = null;
    public String bid = null;
    public T userInfo;
    public P customInfo;
    public int delayTime;
    public int index = Integer.MAX_VALUE;
}
