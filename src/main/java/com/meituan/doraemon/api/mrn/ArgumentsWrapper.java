/*
 * Converts an Android Bundle into the module argument map type by running it through React
 * Native's Arguments.fromBundle and wrapping the result; a null bundle gives null, not an empty
 * map.
 */
package com.meituan.doraemon.api.mrn;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentMap;

public class ArgumentsWrapper {

    static {
        b.a("7d16287f6b78cf17a188632b7203cc9e");
    }

    public static IModuleMethodArgumentMap fromBundle(Bundle bundle){
        return bundle != null ? new WritableMapWrapper(Arguments.fromBundle(bundle)) : null;
    }
}
