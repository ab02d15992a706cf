/*
 * Copies a method's return value when the method ends and stores it under the key "return" in a
 * Data record of type "object". Any exception the method ended with is recorded as an error first,
 * so a failed call still yields a record. The "objectPath" entry in extra decides between copying
 * the whole value and copying only the part the path reaches.
 */
package com.meituan.android.common.holmes.commands.v1.method;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.common.holmes.bean.Data;
import com.meituan.android.common.holmes.cloner.CloneUtil;
import com.meituan.android.common.holmes.commands.method.MethodEndArgs;
import com.meituan.android.common.holmes.commands.method.MethodEndCommand;
import com.meituan.android.paladin.PaladinResources;

import java.util.Map;

public class ReturnCloneCommand implements MethodEndCommand {

    static {
        PaladinResources.register("4f4212db59aeb2a9dd8bec4c04bb7b5a");
    }

    @Override
    @NonNull
    public Data execute(@NonNull MethodEndArgs methodArgs, @NonNull String dataName,
                        @NonNull Map<String, String> extra) throws Exception {

        Data data = new Data(dataName, "object");
        Throwable t = methodArgs.getReturnException();
        if (t != null) {
            data.addError(t);
        }
        Object result = methodArgs.getReturnValue();
        // A null return value stops here. After a thrown exception, the record therefore holds the
        // error and an info note but no "return" entry.
        if (result == null) {
            data.addInfo("reflect result is null");
            return data;
        }
        String path = extra.get("objectPath");
        // if path is empty clone by default
        if (TextUtils.isEmpty(path)) {
            defaultClone(data, result);
            return data;
        }
        pathClone(data, result, path);
        return data;
    }

    private void defaultClone(@NonNull Data data, Object result) {
        Object object = CloneUtil.clone(result);
        if (object == null) {
            data.addInfo("CloneUtil.clone return is null");
        }
        data.addOriginalObject(getName(), object);
    }

    private void pathClone(@NonNull Data data, Object result, String path) throws IllegalAccessException {
        // Unlike ArgsCloneCommand, the path goes to CloneUtil unchanged, because there is only one
        // value and so no index prefix to strip.
        Object object = CloneUtil.clone(result, path);
        if (object == null) {
            data.addInfo("CloneUtil.clone return by path is null");
        }
        data.addOriginalObject(getName(), object);
    }

    @Override
    @NonNull
    public String getName() {
        return "return";
    }
}
