/*
 * Keeps one shared registry of canvas texture views, grouped first by host id and then by a
 * caller-chosen key. Views are added with putComponent and read back with getComponent. When a
 * host goes away, destroyComponentsByHost drops each of that host's views' cached render commands
 * and bound images from RenderCommandCacheManager, notifies the view, and empties the host's
 * group.
 */
package com.dianping.picasso.gcanvas.manager;

import android.text.TextUtils;

import com.dianping.picasso.gcanvas.view.PCSGTextureView;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.meituan.android.paladin.PaladinResources;
import com.taobao.gcanvas.RenderCommandCacheManager;

import java.util.Collection;
import java.util.HashMap;

public class PCSGcanvasManager {

    /**
     * Outer key is the value of host.getHostId(); inner key is the component key passed to
     * putComponent.
     */
    private HashMap<String, HashMap<String, PCSGTextureView>> mComponents;

    /**
     * Volatile so that a thread passing the unlocked null check in instance() sees a fully
     * constructed manager.
     */
    private static volatile PCSGcanvasManager pcsGcanvasManager;

    static {
        PaladinResources.record("3ac365e2aaae83e8ac6e36d383079d1e");
        pcsGcanvasManager = null;
    }

    private PCSGcanvasManager() {
        mComponents = new HashMap<String, HashMap<String, PCSGTextureView>>();
    }

    public static PCSGcanvasManager instance () {
        if (pcsGcanvasManager == null) {
            synchronized (PCSGcanvasManager.class) {
                // Rechecked under the lock so two threads that both saw null do not each create a
                // manager.
                if (pcsGcanvasManager == null) {
                    pcsGcanvasManager = new PCSGcanvasManager();
                }
            }
        }
        return pcsGcanvasManager;
    }

    /**
     * Calls with a null host, null or empty key, or null view are ignored. If the key already
     * exists for the host, the first view is kept and the new one is dropped rather than replacing
     * it.
     */
    public void putComponent(PicassoHost host, String key, PCSGTextureView obj) {
        if (host == null || TextUtils.isEmpty(key) || obj == null) {
            return;
        }

        String hostId = host.getHostId();

        HashMap<String, PCSGTextureView> hostComponents = mComponents.get(hostId);

        if (hostComponents == null) {
            hostComponents = new HashMap<String, PCSGTextureView>();
            hostComponents.put(key, obj);
            mComponents.put(hostId, hostComponents);
        } else {
            if (!hostComponents.containsKey(key)) {
                hostComponents.put(key, obj);
            }
        }
    }

    public PCSGTextureView getComponent(PicassoHost host, String key) {
        if (host == null || TextUtils.isEmpty(key)) {
            return null;
        }

        String hostId = host.getHostId();

        HashMap<String, PCSGTextureView> hostComponents = mComponents.get(hostId);

        if (hostComponents == null) {
            return null;
        } else {
            return hostComponents.get(key);
        }
    }

    public void destroyComponentsByHost(PicassoHost host) {
        if (host == null) {
            return;
        }

        String hostId = host.getHostId();

        HashMap<String, PCSGTextureView> hostComponents = mComponents.get(hostId);

        if (hostComponents == null) {
            return;
        } else {
            Collection<PCSGTextureView> componentCollection = hostComponents.values();
            for (PCSGTextureView textureView : componentCollection) {
                //Host Destory的时候释放掉命令缓存
                String canvasKey = textureView.getCanvasKey();
                RenderCommandCacheManager.instance().removeRenderCommands(canvasKey);
                RenderCommandCacheManager.instance().removeBindImage(canvasKey);
                textureView.onHostDestroy(host);
            }
            // The emptied map stays registered under the host id, so a later putComponent for the
            // same host reuses it.
            hostComponents.clear();
        }
    }
}
