/*
 * Serializable holder for pay info display strings and validity, a list of NewPayData entries and
 * a Poi.RedPaper. Data and redPaper start null, unlike the defaulted fields.
 */
package com.sankuai.meituan.model.datarequest.poi;

import com.meituan.android.paladin.b;
import com.sankuai.model.NoProguard;
import com.sankuai.meituan.model.dao.Poi;

import java.io.Serializable;
import java.util.List;

@NoProguard
public class NewPayInfoStyle implements Serializable {
    static {
        b.a("611cefb918b001432a618731543fcb91");
    }

    public String iUrl = "";
    public Integer validity = 0;
    public String title = "";
    public String buttontext = "";
    public String iconUrl = "";
    public List<NewPayData> data;
    public Poi.RedPaper redPaper;
}
