/*
 * Reads the remote app configuration and binds it to a caller's class with Gson. Each getter asks
 * LubanService for the JSON of the "appconfig" module, passing name-value pairs. The overloads
 * without a map build those pairs from the city id of the Callback given to init. getObj returns
 * null when no JSON comes back or anything fails, while getObjSupportDefault falls back to an
 * instance built by the class's no-argument constructor.
 */
package com.dianping.luban;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取APP远程Config
 */
public class LubanAppConfig {
    private static LubanAppConfig instance = null;

    static {
        b.a("9136937e72549f15e08a77751a6d4f51");
    }

    /**
     * Creates the shared instance lazily on the first call.
     */
    public static LubanAppConfig instance() {
        if(instance == null) {
            synchronized (LubanAppConfig.class) {
                instance = new LubanAppConfig();
            }
        }
        return instance;
    }

    static Callback callback;
    /**
     * Only the first non-null callback is kept and later calls are ignored; the field is static,
     * so all instances share it.
     */
    public void init(Callback callback) {
        //只能初始化一次
        if(LubanAppConfig.callback != null) {
            return;
        }
        LubanAppConfig.callback = callback;
    }

    public  <T> T getObj(Map<String, String> nvs,Class<T> clazz){
        Gson gson = new Gson();
        T obj = null;
        try {
            JsonObject jo = LubanService.instance().get(getModule(clazz),nvs);
            if(jo!=null){
                obj = gson.fromJson(jo, clazz);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return obj;
    }

    public  <T> T getObjSupportDefault (Map<String, String> nvs,Class<T> clazz){
        Gson gson = new Gson();
        T obj = null;
        try {
            JsonObject jo = LubanService.instance().get(getModule(clazz),nvs);
            if(jo!=null){
                obj = gson.fromJson(jo, clazz);
            } else {
                // With no config, a default object is built instead; if the class has no
                // accessible no-argument constructor, the retry in the catch fails too and null is
                // returned.
                obj = clazz.newInstance();
            }
        }catch (Exception e){
            e.printStackTrace();
            try {
                obj = clazz.newInstance();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return obj;
    }

    public  <T> T getObjSupportDefault (Class<T> clazz){
        Map<String, String> nvs = null;
        // Unlike getObj(Class), this puts the city id even when it is null or empty.
        if(callback!=null) {
            nvs = new HashMap<String,String>();
            nvs.put("cityid", callback.getCityID());
        }

        return getObjSupportDefault(nvs, clazz);
    }

    public  <T> T getObj(Class<T> clazz){
        Gson gson = new Gson();
        T obj = null;
        Map<String, String> nvs = null;
        if(callback!=null && !TextUtils.isEmpty(callback.getCityID())){
            nvs = new HashMap<String,String>();
            nvs.put("cityid", callback.getCityID());
        }

        try {
            JsonObject jo = LubanService.instance().get(getModule(clazz), nvs);
            if(jo!=null){
                 obj = gson.fromJson(jo, clazz);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * 获取对象对应的module名字；
     * @param clazz 需要获取值的对象
     * @return 对应的module名字
     */
    private <T> String getModule(Class<T> clazz) throws NoSuchFieldException,IllegalAccessException{
        return "appconfig";
    }

    public interface Callback {
        public String getCityID();
    }

}
