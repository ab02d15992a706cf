/*
 * Caches the JSON object stored under the "merConfig" key of LubanService and hands out its
 * entries by key, both on request and as change notifications. Two maps hold subscribers: one
 * property holder per key, and a list of change listeners per key. When LubanService reports a
 * change, the inner listener re-reads the cached object and passes each subscribed key's value, as
 * JSON text, to its subscribers. Removing the last listener while no holders remain drops the
 * LubanService subscription; the next register or holder call subscribes again and reloads the
 * cache.
 */
package com.dianping.shield;

import android.text.TextUtils;

import com.dianping.app.Environment;
import com.dianping.base.app.NovaApplication;
import com.dianping.luban.LubanChangeListener;
import com.dianping.luban.LubanService;
import com.dianping.portal.feature.ConfigPropertyChangeListener;
import com.dianping.portal.feature.ConfigPropertyProviderInterface;
import com.dianping.portal.feature.PropertyHolderInterface;
import com.dianping.shield.framework.ShieldPlatformCustomization;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConfigPropertyProviderSingleton implements ConfigPropertyProviderInterface{
    /**
     * Latest snapshot from LubanService, replaced at construction, on every change callback and on
     * re-subscription. While it is null, getConfigProperty returns null and
     * setPropertyHolderInterface skips its first push, both through their catch blocks.
     */
    private JsonObject configObject;
    private static final String KEY_CONFIG = "merConfig";

    /**
     * At most one holder per key; setPropertyHolderInterface never replaces an existing entry.
     */
    private HashMap<String, PropertyHolderInterface> propertyHolderHashMap = new HashMap<>();
    /**
     * Listeners per key, in registration order; a key is removed once its list becomes empty.
     */
    private HashMap<String,ArrayList<ConfigPropertyChangeListener>> propertyChangeListenerHashMap = new HashMap<>();

    /**
     * lubanListener is already set here because field initializers run before the constructor
     * body, wherever they appear in the class. Subscribing before the first read means a change
     * that arrives in between still refreshes the cache.
     */
    private ConfigPropertyProviderSingleton(){
        LubanService.init(NovaApplication.instance(), ShieldPlatformCustomization.INSTANCE.getAppID(), new LubanService.UnionidCallback() {
            @Override
            public String unionid() {
                return Environment.uuid();
            }
        });
        LubanService.instance().registerChangeListener(KEY_CONFIG, lubanListener);
        configObject = LubanService.instance().get(KEY_CONFIG);
    }

    /**
     * Holder-class idiom: the JVM initialises this class, and so runs the LubanService setup, only
     * once and only when getInstance first touches it.
     */
    private static class createSingleton{
        private static ConfigPropertyProviderSingleton instance = new ConfigPropertyProviderSingleton();
    }

    public static ConfigPropertyProviderSingleton getInstance(){
        return ConfigPropertyProviderSingleton.createSingleton.instance;
    }

    private class LubanListener implements LubanChangeListener{

        @Override
        public void onChange(String path, JsonObject rawData) {
            // The cache is re-read before the path check, so any callback refreshes it; only
            // merConfig callbacks go on to notify subscribers.
            configObject = LubanService.instance().get(KEY_CONFIG);
            if(!TextUtils.equals(KEY_CONFIG, path)){
                return;
            }
            if(rawData == null){
                return;
            }
            // Subscribers get the value from rawData, not from the re-read cache, and keys absent
            // from rawData are skipped. Gson's toString gives JSON text, so a string value abc
            // arrives as "abc" with its quotes.
            for(Map.Entry<String, PropertyHolderInterface> entry : propertyHolderHashMap.entrySet()){
                if(rawData.get(entry.getKey()) != null){
                    entry.getValue().notifyConfigDataChange(rawData.get(entry.getKey()).toString());
                }
            }
            for(Map.Entry<String, ArrayList<ConfigPropertyChangeListener>> entry : propertyChangeListenerHashMap.entrySet()){
                for(ConfigPropertyChangeListener listener:entry.getValue()) {
                    if(rawData.get(entry.getKey()) != null){
                        listener.onChange(rawData.get(entry.getKey()).toString());
                    }
                }
            }
        }
    }
    private LubanListener lubanListener = new LubanListener();
    /**
     * Starts true because the constructor subscribes; only unRegisterConfigProperty clears it.
     */
    private boolean lubanRegistered = true;

    /**
     * Re-subscribes and reloads the snapshot, because the cache received no updates while
     * unsubscribed.
     */
    private void ensureLubanRegistered(){
        if(!lubanRegistered){
            LubanService.instance().registerChangeListener(KEY_CONFIG, lubanListener);
            configObject = LubanService.instance().get(KEY_CONFIG);
            lubanRegistered = true;
        }
    }

    @Override
    public String getConfigProperty(String fKey) {
        // A missing key or a null cache throws, which is caught to return null; a present value
        // comes back as JSON text, the same form as in notifications.
        try{
            return configObject.get(fKey).toString();
        }catch (Exception e){
            return null;
        }
    }

    @Override
    public void unRegisterConfigProperty(String fKey, ConfigPropertyChangeListener holder) {
        // remove drops one occurrence of holder, so a listener registered twice stays subscribed
        // once.
        ArrayList<ConfigPropertyChangeListener> arrayList = propertyChangeListenerHashMap.get(fKey);
        arrayList.remove(holder);
        if(arrayList.size() == 0){
            propertyChangeListenerHashMap.remove(fKey);
        }
        // Only here is the subscription dropped, and only when neither map has any entry.
        if((propertyChangeListenerHashMap.size() == 0) && (propertyHolderHashMap.size() == 0)){
            LubanService.instance().unregisterChangeLinsener(KEY_CONFIG, lubanListener);
            lubanRegistered = false;
        }
    }

    @Override
    public void registerConfigProperty(String fKey, ConfigPropertyChangeListener holder) {
        ensureLubanRegistered();
        // Duplicates are kept, so a listener added twice is called twice per change.
        if(propertyChangeListenerHashMap.get(fKey) == null){
            ArrayList<ConfigPropertyChangeListener> arrayList = new ArrayList<>();
            arrayList.add(holder);
            propertyChangeListenerHashMap.put(fKey,arrayList);
        }else{
            ArrayList<ConfigPropertyChangeListener> arrayList = propertyChangeListenerHashMap.get(fKey);
            arrayList.add(holder);
            propertyChangeListenerHashMap.put(fKey,arrayList);
        }
    }

    @Override
    public PropertyHolderInterface getConfigPropertyHolder(String fKey) {
        return propertyHolderHashMap.get(fKey);
    }

    /**
     * Adds inter for the key only if no holder exists yet, then pushes the current value at once;
     * a missing value or null cache is swallowed. Returns true when inter is the key's holder,
     * whether new or equal to the existing one, and false when a different holder keeps the key.
     */
    @Override
    public boolean setPropertyHolderInterface(String fky, PropertyHolderInterface inter) {
        ensureLubanRegistered();
        if (!propertyHolderHashMap.containsKey(fky)) {
            propertyHolderHashMap.put(fky, inter);
            try{
                inter.notifyConfigDataChange(configObject.get(fky).toString());
            }catch (Exception e){
            }
           return true;
        }else if(propertyHolderHashMap.get(fky).equals(inter)){
            return true;
        }
        return false;
    }
}
