/*
 * Holds request listeners in static maps from two sources: listeners registered explicitly for a
 * path, and one listener per channel that is loaded through ServiceLoader and cached. A lookup
 * builds a new list from the path's listeners followed by the channel's listener. Every method is
 * synchronized on the class, which guards the plain HashMaps they share.
 */
package com.meituan.android.mrn.network;

import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MRNRequestListenerManager {

  static {
    b.a("c668c1b8b303a2f299a7477bdf064d47");
  }

  /**
   * Channel to the cached ServiceLoader listener; entries are added on lookup and never removed.
   */
  private static Map<String, MRNRequestListener> mrnRequestListenerMap = new HashMap<>();
  /**
   * Path to its explicitly registered listeners, each kept at most once per path.
   */
  private static Map<String, List<MRNRequestListener>> mrnPathRequestListenerMap = new HashMap<>();

  public synchronized static void register(String path, MRNRequestListener requestListener) {
    if (TextUtils.isEmpty(path) || requestListener == null) {
      return;
    }
    List<MRNRequestListener> pathRequestListeners;
    if (!mrnPathRequestListenerMap.containsKey(path)) {
      pathRequestListeners = new ArrayList<>();
      mrnPathRequestListenerMap.put(path, pathRequestListeners);
    } else {
      pathRequestListeners = mrnPathRequestListenerMap.get(path);
    }
    // contains uses equals, so registering the same listener again for a path changes nothing.
    if (!pathRequestListeners.contains(requestListener)) {
      pathRequestListeners.add(requestListener);
    }
  }

  public synchronized static void unRegister(String path, MRNRequestListener requestListener) {
    if (TextUtils.isEmpty(path) || requestListener == null) {
      return;
    }
    List<MRNRequestListener> pathRequestListeners = mrnPathRequestListenerMap.get(path);
    if (pathRequestListeners != null) {
      pathRequestListeners.remove(requestListener);
    }
  }

  public synchronized static void unRegisterAll(String path) {
    if (TextUtils.isEmpty(path)) {
      return;
    }
    // Drops the whole list for the path; a later register starts a new one.
    mrnPathRequestListenerMap.remove(path);
  }

  public synchronized static List<MRNRequestListener> getMRNRequestListener(String channel, String path) {
    List<MRNRequestListener> list = new ArrayList<>();
    if (!TextUtils.isEmpty(path)) {
      // Scans the entries for the one whose key equals path and stops at the first match.
      for (Map.Entry<String, List<MRNRequestListener>> listEntry : mrnPathRequestListenerMap.entrySet()) {
        if (path.equals(listEntry.getKey())) {
          if (listEntry.getValue() != null) {
            list.addAll(listEntry.getValue());
          }
          break;
        }
      }
    }
    // The channel listener goes after any path listeners, so path listeners come first in the
    // result.
    if (!TextUtils.isEmpty(channel)) {
      if (mrnRequestListenerMap.containsKey(channel)) {
        list.add(mrnRequestListenerMap.get(channel));
      } else {
        // If ServiceLoader is not yet initialized, nothing is cached, so a later lookup for the
        // same channel tries loading again.
        if (ServiceLoader.isInitialized()) {
          List listeners = ServiceLoader.loadServices(MRNRequestListener.class, channel);
          if (listeners != null && listeners.size() > 0) {
            // only the first loaded listener is used and cached for the channel
            MRNRequestListener listener = (MRNRequestListener) listeners.get(0);
            mrnRequestListenerMap.put(channel, listener);
            list.add(listener);
          }
        }
      }
    }
    return list;
  }

}
