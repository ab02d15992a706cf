package dianping.com.nvlinker.stub;

import com.google.gson.JsonObject;

/**
 * Hears a remote configuration module change.
 */
public interface ILubanChangeListener {
    void onChange(String key, JsonObject value);
}
