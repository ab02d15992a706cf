/*
 * Plain request holder with a groupName, a single jsName, a jsList of names, a tag and a
 * minVersionTime, plus a toString that renders the list by hand.
 */
package com.dianping.picassoclient.model;

import com.meituan.android.paladin.b;

import java.util.List;

public class PicassoRequestParameter {


    //    JS模板所在的分组名
    public String groupName;

    //    待请求的JS名称
    public String jsName;

    //    待请求的多个JS名称
    public List<String> jsList;

    //    可选的业务方自定义数据标识
    public String tag = "";

    //    业务方配置的JS脚本的最小时间
    public Long minVersionTime;

    static {
        b.a("eaffbc353256fa7b9bb34d6b33847927");
    }

    /**
     * Leaves every field null except tag, which starts as an empty string.
     */
    public PicassoRequestParameter() {
    }

    public PicassoRequestParameter(String groupName, String jsName, List<String> jsList) {
        this.groupName = groupName;
        this.jsName = jsName;
        this.jsList = jsList;
    }

    @Override
    public String toString() {
        // Appends ", " after every element, the last one included, so the list a, b prints as "[a,
        // b, ]". A null jsList prints nothing after jsList=.
        StringBuilder jsListStr = new StringBuilder();
        if(jsList != null){
            jsListStr.append("[");
            for (String s : jsList) {
                jsListStr.append(s);
                jsListStr.append(", ");
            }

            jsListStr.append("]");
        }

        return "PicassoRequestParameter{" +
                "groupName='" + groupName + '\'' +
                ", jsName='" + jsName + '\'' +
                ", tag='" + tag + '\'' +
                ", jsList=" + jsListStr.toString() +
                '}';
    }
}
