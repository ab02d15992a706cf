package dianping.com.nvlinker.stub;

import com.google.gson.JsonObject;

/**
 * Remote configuration as the linked modules read it: the module stored under a key.
 */
public interface ILuban {
    JsonObject get(String key);
}
