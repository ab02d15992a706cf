/*
 * Copies a method's arguments when the method starts and puts them in a Data record of type
 * "object". execute reads the arguments from the MethodStartArgs and picks a path from the
 * "objectPath" entry in extra. With no path, each argument is copied and stored under "args[i]".
 * Otherwise, one argument is chosen by index and only the part the rest of the path reaches is
 * copied. A copy that comes back null is noted as info but still stored, so the key is present
 * either way.
 */
package com.meituan.android.common.holmes.commands.v1.method;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.common.holmes.bean.Data;
import com.meituan.android.common.holmes.cloner.CloneUtil;
import com.meituan.android.common.holmes.commands.method.MethodStartArgs;
import com.meituan.android.common.holmes.commands.method.MethodStartCommand;
import com.meituan.android.paladin.PaladinResources;

import java.util.Map;

public class ArgsCloneCommand implements MethodStartCommand {

    static {
        PaladinResources.register("9cd3438c0e1d0508e7117c4f261d8286");
    }

    @Override
    @NonNull
    public Data execute(@NonNull MethodStartArgs methodArgs,
                        @NonNull String dataName,
                        @NonNull Map<String, String> extra) throws Exception {
        Data data = new Data(dataName, "object");

        Object[] args = methodArgs.getArgs();
        // A null array ends early with only an info note; an empty array falls through to
        // defaultClone, whose loop then adds nothing.
        if (args == null) {
            data.addInfo("This method has no args.");
            return data;
        }
        String path = extra.get("objectPath");
        // if path is empty clone by default
        if (TextUtils.isEmpty(path)) {
            defaultClone(args, data);
            return data;
        }
        pathClone(data, args, path);
        return data;
    }

    private void pathClone(@NonNull Data data, Object[] args, String path) throws IllegalAccessException {
        // The path must have the form "<index>-><sub path>". For example, "1->a->b" splits into
        // "1" and "a->b", because the limit of 2 keeps any later "->" inside the sub path. A
        // non-numeric index makes parseInt throw NumberFormatException, which leaves execute.
        String[] splits = path.split("->", 2);
        int index = Integer.parseInt(splits[0]);
        Object object = CloneUtil.clone(args[index], splits[1]);
        if (object == null) {
            data.addInfo("CloneUtil.clone args[" + index + "] by path is null");
        }
        data.addOriginalObject("args", object);
    }

    private void defaultClone(Object[] args, Data data) {
        for (int index = 0; index < args.length; index++) {
            Object object = args[index];
            String name = getName() + "[" + index + "]";
            if (object == null) {
                data.addInfo(name + " is null");
                data.addOriginalObject(name, null);
            } else {
                object = CloneUtil.clone(object);
                if (object == null) {
                    data.addInfo("CloneUtil.clone args[" + index + "] is null");
                }
                data.addOriginalObject(name, object);
            }
        }
    }

    @Override
    @NonNull
    public String getName() {
        return "args";
    }
}
