/*
 * Holds the process-wide catalog of send-panel plugins, keyed by integer type, each with a factory
 * that yields its fragment and tag. The private constructor registers the built-in types, adding
 * video only on devices that support it. registerPluginType adds custom types in the range
 * 101–200. installPlugins chooses which registered types are current, and getPluginTypes,
 * getPluginCount and getPluginFactory serve that selection from the single instance returned by
 * getInstance.
 */
package com.sankuai.xm.ui.sendpanel.plugins;

import com.sankuai.xm.ui.BaseFragment;
import com.sankuai.xm.ui.sendpanel.PluginInteract;
import com.sankuai.xm.ui.util.PhoneHelper;
import com.sankuai.xm.ui.util.ProtoLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PluginsManager {
    /**
     * Every registered type in registration order; used as the fallback selection whenever nothing
     * valid is installed.
     */
    private final ArrayList<Integer> pluginsTypes = new ArrayList<>();
    private final Map<Integer, PluginsInteractFragmentFactory> pluginsMap = new HashMap<>();
    /**
     * The active selection, in the order passed to installPlugins. getPluginTypes returns this
     * list itself, so callers see later changes.
     */
    private final ArrayList<Integer> currentPluginTypes = new ArrayList<>();

    // 合法插件范围应该在101-200
    public boolean isAvailableType(int type) {
        // The lower bound is exclusive: 100 is rejected, while 101 and 200 are accepted.
        if (type <= 200 && type > 100) {
            return true;
        } else {
            return false;
        }
    }

    public void registerPluginType(HashMap<Integer, BaseFragment> fragmentHashMap) {
        for (final int i : fragmentHashMap.keySet()) {
            final BaseFragment fragment = fragmentHashMap.get(i);
            // Entries outside 101–200, or whose fragment does not implement PluginInteract, are
            // skipped without notice. The built-in types 1–8 fall outside this range, so a custom
            // type cannot replace them.
            if (isAvailableType(i) && fragment instanceof PluginInteract) {
                pluginsMap.put(i,
                        new PluginsInteractFragmentFactory() {
                            @Override
                            public BaseFragment create() {
                                // Unlike the built-in factories, this one returns the same
                                // fragment instance on every call.
                                return fragment;
                            }

                            @Override
                            public String getTag() {
                                return String.valueOf(i);
                            }
                        });
                // Registering a type again replaces its factory but appends the type to
                // pluginsTypes a second time.
                pluginsTypes.add(i);
            }
        }
    }

    /**
     * Built-in type ids; they lie in a range that isAvailableType rejects.
     */
    public class PluginType {
        public static final int LINK = 4;
        public static final int CALENDAR = 1;
        public static final int CAMERA = 2;
        public static final int PHOTO = 7;
        public static final int FILE = 3;
        public static final int LOCATION = 5;
        public static final int VCARD = 6;
        public static final int VIDEO = 8;
    }

    private PluginsManager() {
        // Video is registered first, so when it is supported it leads the default order: VIDEO,
        // LINK, CALENDAR, CAMERA, PHOTO, FILE, LOCATION, VCARD.
        if (PhoneHelper.isSupportVideo()) {
            pluginsMap.put(PluginType.VIDEO, new PluginsInteractFragmentFactory() {
                @Override
                public BaseFragment create() {
                    return new VideoPluginInteractFragment();
                }

                @Override
                public String getTag() {
                    return String.valueOf(PluginType.VIDEO);
                }
            });
            pluginsTypes.add(PluginType.VIDEO);
        }

        pluginsMap.put(PluginType.LINK, new PluginsInteractFragmentFactory() {
            @Override
            public BaseFragment create() {
                return new LinkPluginInteractFragment();
            }

            @Override
            public String getTag() {
                return String.valueOf(PluginType.LINK);
            }
        });
        pluginsTypes.add(PluginType.LINK);

        pluginsMap.put(PluginType.CALENDAR, new PluginsInteractFragmentFactory() {
            @Override
            public BaseFragment create() {
                return new CalendarPluginInteractFragment();
            }

            @Override
            public String getTag() {
                return String.valueOf(PluginType.CALENDAR);
            }
        });
        pluginsTypes.add(PluginType.CALENDAR);

        pluginsMap.put(PluginType.CAMERA, new PluginsInteractFragmentFactory() {
            @Override
            public BaseFragment create() {
                return new CameraPluginInteractFragment();
            }

            @Override
            public String getTag() {
                return String.valueOf(PluginType.CAMERA);
            }
        });
        pluginsTypes.add(PluginType.CAMERA);

        pluginsMap.put(PluginType.PHOTO, new PluginsInteractFragmentFactory() {
            @Override
            public BaseFragment create() {
                return new PhotoPluginInteractFragment();
            }

            @Override
            public String getTag() {
                return String.valueOf(PluginType.PHOTO);
            }
        });
        pluginsTypes.add(PluginType.PHOTO);

        pluginsMap.put(PluginType.FILE, new PluginsInteractFragmentFactory() {
            @Override
            public BaseFragment create() {
                return new FilePluginInteractFragment();
            }

            @Override
            public String getTag() {
                return String.valueOf(PluginType.FILE);
            }
        });
        pluginsTypes.add(PluginType.FILE);

        pluginsMap.put(PluginType.LOCATION, new PluginsInteractFragmentFactory() {
            @Override
            public BaseFragment create() {
                return new LocationPluginInteractFragment();
            }

            @Override
            public String getTag() {
                return String.valueOf(PluginType.LOCATION);
            }
        });
        pluginsTypes.add(PluginType.LOCATION);

        pluginsMap.put(PluginType.VCARD, new PluginsInteractFragmentFactory() {
            @Override
            public BaseFragment create() {
                return new PersonalCardPluginInteractFragment();
            }

            @Override
            public String getTag() {
                return String.valueOf(PluginType.VCARD);
            }
        });
        pluginsTypes.add(PluginType.VCARD);
    }

    private static PluginsManager mPluginsManager;

    /**
     * The null check is repeated under the class lock, so concurrent first calls construct only
     * one instance.
     */
    public static PluginsManager getInstance() {
        if(mPluginsManager == null) {
            synchronized(PluginsManager.class) {
                if(mPluginsManager == null) {
                    mPluginsManager = new PluginsManager();
                }
            }
        }
        return mPluginsManager;
    }

    public void installPlugins(int... plugins) {
        currentPluginTypes.clear();
        // Null or empty input logs an error and selects every registered type.
        if(plugins == null || plugins.length == 0) {
            ProtoLog.e("PluginsManager.installPlugins's param is invalid");
            currentPluginTypes.addAll(pluginsTypes);
        } else {
            for (int plugin : plugins) {
                ProtoLog.d("PluginsManager.installPlugins plugin:" + plugin);
                // Types without a factory are dropped, while the input's order and duplicates are
                // kept. Example: (5, 99) selects [5].
                PluginsInteractFragmentFactory pluginFactory = pluginsMap.get(plugin);
                if(pluginFactory != null) {
                    currentPluginTypes.add(plugin);
                }
            }
            // If no requested type was registered, as with (99), the selection falls back to all
            // registered types.
            if(currentPluginTypes.size() == 0) {
                currentPluginTypes.addAll(pluginsTypes);
            }
        }
    }

    public int getPluginCount() {
        // Unlike getPluginTypes, this does not fill an empty selection, so it returns 0 until
        // installPlugins or getPluginTypes has run.
        return currentPluginTypes.size();
    }

    public ArrayList<Integer> getPluginTypes() {
        // Selects all registered types when nothing has been installed yet.
        if (currentPluginTypes.isEmpty()) {
            currentPluginTypes.addAll(pluginsTypes);
        }
        return currentPluginTypes;
    }

    public PluginsInteractFragmentFactory getPluginFactory(int pluginType) {
        // Returns null for an unregistered type.
        return pluginsMap.get(pluginType);
    }

    public Collection getAllPluginFactories() {
        // A raw view of the map's values, covering all registered types regardless of the current
        // selection.
        return pluginsMap.values();
    }
}
