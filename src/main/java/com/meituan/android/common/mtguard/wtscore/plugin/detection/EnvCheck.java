/*
 * Sends an environment check to NBridge.main command 301, with the Env code first and any extra
 * params after it, and returns the raw reply unchanged.
 */
package com.meituan.android.common.mtguard.wtscore.plugin.detection;

import com.meituan.android.common.mtguard.NBridge;

public class EnvCheck {
    public static Object[] checkEnvWithParams(Env env, Object[] params){
        if (params==null){
            return NBridge.main(301, new Object[]{env.which});
        }else {
            // For example, UI_GET_LISTENER with params {view} becomes the command {29, view}.
            Object[] command = new Object[params.length+1];
            command[0] = env.which;
            System.arraycopy(params,0,command,1,params.length);
            return NBridge.main(301, command);
        }
    }

    public static int checkEnv(Env env){
        Object[] result = checkEnvWithParams(env, null);
        // A null reply maps to 0. Otherwise slot zero is unboxed as an Integer.
        return result == null ? 0 : (int)result[0];
    }
}
