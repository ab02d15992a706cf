/*
 * Keeps a copy of the remote "merConfig" JSON from LubanService and passes its changes on to
 * per-property holders and listeners. The single instance is built lazily through the holder
 * class, and building it initializes LubanService, subscribes to changes and loads the first
 * config. Holders get the current value when they are set, and both holders and listeners get
 * later changes whose payload contains their key. When the last listener is removed and no holders
 * remain, the subscription is dropped; the next registerConfigProperty call restores it and
 * reloads the config.
 */
package com.dianping.shield;

import android.text.TextUtils;

import com.dianping.base.app.NovaApplication;
import com.dianping.luban.LubanService;
import com.dianping.portal.feature.b;
import com.dianping.portal.feature.c;
import com.dianping.portal.feature.g;
import com.dianping.shield.framework.k;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ShieldConfigManager implements c {
    private HashMap<String, g> configPropertyHolders = new HashMap();
    private HashMap<String, ArrayList<b>> configPropertyListeners = new HashMap();
    private JsonObject config;
    private ShieldConfigManager.ConfigChangeListener configChangeListener = new ShieldConfigManager.ConfigChangeListener();
    private boolean changeListenerDetached = false;

    /**
     * Loading this holder class creates the instance on the first getInstance() call, and the
     * JVM's class initialization makes that creation happen only once, even across threads.
     */
    private static class SingletonHolder {
        private static ShieldConfigManager instance = new ShieldConfigManager();

        private SingletonHolder() {
        }
    }

    private ShieldConfigManager() {
        LubanService.init(NovaApplication.instance(), k.a_4.a(), new LubanService.a() {
            public String a() {
                return com.dianping.app.c.b();
            }
        });
        LubanService.instance().registerChangeListener("merConfig", this.configChangeListener);
        this.config = LubanService.instance().get("merConfig");
    }

    public static ShieldConfigManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Returns the element's JSON text, so a string value keeps its quotes: "on" comes back as
     * "\"on\"". A missing key or a null config ends in the catch and gives null.
     */
    public String getConfigProperty(String propertyName) {
        try {
            return this.config.get(propertyName).toString();
        } catch (Exception e) {
            return null;
        }
    }

    public void registerConfigProperty(String propertyName, b listener) {
        // Restores the subscription that unRegisterConfigProperty dropped and reloads the config,
        // because changes made while detached were never received.
        if (this.changeListenerDetached) {
            LubanService.instance().registerChangeListener("merConfig", this.configChangeListener);
            this.changeListenerDetached = false;
            this.config = LubanService.instance().get("merConfig");
        }
        // Listeners are appended per name with no duplicate check, so a listener added twice is
        // called twice on each change.
        if (this.configPropertyListeners.get(propertyName) == null) {
            ArrayList<b> list = new ArrayList();
            list.add(listener);
            this.configPropertyListeners.put(propertyName, list);
        } else {
            ArrayList<b> list = (ArrayList)this.configPropertyListeners.get(propertyName);
            list.add(listener);
            this.configPropertyListeners.put(propertyName, list);
        }

    }

    public g getConfigPropertyHolder(String propertyName) {
        return (g)this.configPropertyHolders.get(propertyName);
    }

    /**
     * The first holder for a name stays. It receives the current value at once, with any failure
     * ignored, and the call returns true. Later calls never replace it, and they return true only
     * when the given holder equals the stored one.
     */
    public boolean setPropertyHolderInterface(String propertyName, g holder) {
        if (!this.configPropertyHolders.containsKey(propertyName)) {
            this.configPropertyHolders.put(propertyName, holder);

            try {
                holder.a(this.config.get(propertyName).toString());
            } catch (Exception e) {
            }

            return true;
        } else {
            return this.configPropertyHolders.get(propertyName).equals(holder);
        }
    }

    /**
     * Expects a listener list to exist for this name. An emptied list is removed, and once no
     * listeners or holders remain the change listener is detached.
     */
    public void unRegisterConfigProperty(String propertyName, b listener) {
        ArrayList<b> list = (ArrayList)this.configPropertyListeners.get(propertyName);
        list.remove(listener);
        if (list.size() == 0) {
            this.configPropertyListeners.remove(propertyName);
        }

        if (this.configPropertyListeners.size() == 0 && this.configPropertyHolders.size() == 0) {
            LubanService.instance().unregisterChangeLinsener("merConfig", this.configChangeListener);
            this.changeListenerDetached = true;
        }

    }

    private class ConfigChangeListener implements com.dianping.luban.d {
        private ConfigChangeListener() {
        }

        /**
         * The cached config is refreshed on every callback, but notifications go out only for
         * "merConfig" with a non-null payload. Values come from the payload, not from the
         * refreshed config. Holders are updated before listeners, and a key absent from the
         * payload triggers nothing for that key.
         */
        public void onChange(String serviceId, JsonObject jsonObject) {
            ShieldConfigManager.this.config = LubanService.instance().get("merConfig");
            if (TextUtils.equals("merConfig", serviceId) && jsonObject != null) {
                Iterator entryIterator = ShieldConfigManager.this.configPropertyHolders.entrySet().iterator();

                Map.Entry holder;
                Iterator listenerIterator;
                b listener;
                while(entryIterator.hasNext()) {
                    holder = (Map.Entry)entryIterator.next();
                    if (jsonObject.get((String)holder.getKey()) != null) {
                        ((g)holder.getValue()).a(jsonObject.get((String)holder.getKey()).toString());
                    }
                }

                entryIterator = ShieldConfigManager.this.configPropertyListeners.entrySet().iterator();

                while(entryIterator.hasNext()) {
                    holder = (Map.Entry)entryIterator.next();
                    listenerIterator = ((ArrayList)holder.getValue()).iterator();

                    while(listenerIterator.hasNext()) {
                        listener = (b)listenerIterator.next();
                        if (jsonObject.get((String)holder.getKey()) != null) {
                            listener.a(jsonObject.get((String)holder.getKey()).toString());
                        }
                    }
                }
            }

        }
    }
}
