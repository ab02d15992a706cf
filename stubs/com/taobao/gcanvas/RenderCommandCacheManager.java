package com.taobao.gcanvas;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the GCanvas SDK's command cache (vendor library, not served): the render commands
 * and bound images of each canvas, kept to replay them when its surface comes back.
 */
public class RenderCommandCacheManager {

    private static final RenderCommandCacheManager INSTANCE = new RenderCommandCacheManager();

    private final Map<String, List<String>> commands = new ConcurrentHashMap<>();
    private final Map<String, Map<Integer, String>> images = new ConcurrentHashMap<>();

    public static RenderCommandCacheManager instance() {
        return INSTANCE;
    }

    public synchronized void addRenderCommands(String key, String renderCommands) {
        List<String> list = commands.get(key);
        if (list == null) {
            list = new ArrayList<>();
            commands.put(key, list);
        }
        list.add(renderCommands);
    }

    public List<String> getRenderCommands(String key) {
        return commands.get(key);
    }

    public void removeRenderCommands(String key) {
        commands.remove(key);
    }

    public synchronized void addBindImage(String key, int imageId, String src) {
        Map<Integer, String> map = images.get(key);
        if (map == null) {
            map = new ConcurrentHashMap<>();
            images.put(key, map);
        }
        map.put(imageId, src);
    }

    public void removeBindImage(String key) {
        images.remove(key);
    }
}
