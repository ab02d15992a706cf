/*
 * Serializable holder for one pay entry's times, ranges, type, discount, titles and sales counts.
 * Every field starts at 0 or an empty string except hourrange, which starts null, so readers must
 * null-check it.
 */
package com.sankuai.meituan.model.datarequest.poi;

import com.meituan.android.paladin.b;
import com.sankuai.model.NoProguard;

import java.io.Serializable;

@NoProguard
public class NewPayData implements Serializable {
    static {
        b.a("26d84cc35472bcedf61967ce11692cfd");
    }

    public Long endtime = 0L;
    public Integer rangetype = 0;
    public Long begintime = 0L;
    public Integer hasrangenote = 0;
    public String dayrange = "";
    public String hourrange;
    public Integer type = 0;
    public String specialdate = "";
    public String discount = "";
    public Long id = 0L;
    public String title = "";
    public String timetips = "";
    public Integer sourcetype = 0;
    public Integer sales = 0;
    public String imaitonUrl = "";
    public String subtitle = "";
}
