/*
 * Maps a page-supplied badge name to one of four entries and records its count with RedDotManager
 * under the "团购/闪惠" parent. An unknown name returns early with no callback.
 */
package com.dianping.base.web.js;

import com.dianping.archive.DPObject;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.utils.RedDotManager;

import java.util.Calendar;

public class SetBadgeJshandler extends BaseJsHandler {

    static {
        com.meituan.android.paladin.b.a("c6e52da89250e689d65ab7afea3eee7a");
    }

    @Override
    public void exec() {
        // A null argsJson is read as an empty name and a zero count, which then hits the
        // unknown-name return.
        String name = jsBean().argsJson == null ? "" : jsBean().argsJson.optString("name");
        int count = jsBean().argsJson == null ? 0 : jsBean().argsJson.optInt("count");
        String tagTitle=null;
        // Names compare case-insensitively, so "TuanVerify" also matches.
        if ("tuanverify".equalsIgnoreCase(name)) {
            tagTitle="验";
        }else if ("shanhui".equalsIgnoreCase(name)){
            tagTitle="闪惠收银";
        }else if ("tuandata".equalsIgnoreCase(name)){
            tagTitle="消费统计";
        }else if ("tuancheck".equalsIgnoreCase(name)){
            tagTitle="团单管理";
        }else{
            return;
        }
        // Type 4, the count as text (count 3 gives Content "3"), an empty message and the current
        // time in milliseconds as the version, so every call carries a new version.
        DPObject config=new DPObject()
                .edit()
                .putInt("Type", 4)
                .putString("Content",count+"")
                .putString("Message", "")
                .putString("Version", Calendar.getInstance().getTimeInMillis()+"").generate();
        RedDotManager.getInstance().addDependency("团购/闪惠",tagTitle,config);
        jsCallback();
    }
}
