/*
 * Copies the receiver of a method, read through getSource at method start, into a Data record of
 * type "object" under the key "this". The "objectPath" entry in extra chooses between copying the
 * whole object and copying only what the path reaches. A null copy result is noted as info yet
 * still stored, so the key is present whenever a source exists.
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

public class ThisCloneCommand implements MethodStartCommand {

    static {
        PaladinResources.register("a374d20408d8cd7664f553aaa78a3d1b");
    }

    @Override
    @NonNull
    public Data execute(@NonNull MethodStartArgs methodArgs,
                        @NonNull String dataName,
                        @NonNull Map<String, String> extra) throws Exception {
        Data data = new Data(dataName, "object");
        Object object = methodArgs.getSource();
        // A null source ends the command with only an info note and no "this" entry.
        if (object == null) {
            data.addInfo("methodArgs.getSource() is null");
            return data;
        }
        String path = extra.get("objectPath");
        // if path is empty clone by default
        if (TextUtils.isEmpty(path)) {
            defaultClone(data, object);
            return data;
        }
        pathClone(data, object, path);
        return data;
    }

    private void defaultClone(@NonNull Data data, Object object) {
        object = CloneUtil.clone(object);
        if (object == null) {
            data.addInfo("CloneUtil.clone this is null");
        }
        data.addOriginalObject(getName(), object);
    }

    private void pathClone(@NonNull Data data, Object object, String path) throws IllegalAccessException {
        // The whole path is passed on, with no index prefix, because only one object is involved.
        object = CloneUtil.clone(object, path);
        if (object == null) {
            data.addInfo("CloneUtil.clone this by path is null");
        }
        data.addOriginalObject(getName(), object);
    }

    @Override
    @NonNull
    public String getName() {
        return "this";
    }
}
