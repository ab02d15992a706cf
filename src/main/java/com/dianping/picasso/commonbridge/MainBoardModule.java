package com.dianping.picasso.commonbridge;

import android.support.annotation.Keep;

import com.dianping.jscore.Value;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.mainboard.MainBoard;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.bridge.PicassoCallback;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.meituan.android.paladin.Paladin;

@PCSBModule(name = "mainBoard")
@Keep
public class MainBoardModule {
    static {
        Paladin.record("a746f214b9b32b87f6f6527585b12169");
    }

    @Keep
    @PCSModel
    public static class KeysArgument {
        public String[] keys;
    }


    /**
     * Looks up each key in MainBoard. The same object is both passed to the callback and returned.
     * Null or empty keys yield an empty object, but args itself must not be null.
     */
    @Keep
    @PCSBMethod
    public Value get(PicassoHost host, KeysArgument args, PicassoCallback callback) {
        JSONBuilder builder = new JSONBuilder();
        if (args.keys != null && args.keys.length > 0) {
            for (String key : args.keys) {
                builder.put(key, MainBoard.getInstance().getData(key));
            }
        }
        callback.onComplete(builder.toJSONObject());
        return new Value(builder.toJSONObject());
    }


}
