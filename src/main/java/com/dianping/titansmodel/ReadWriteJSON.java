package com.dianping.titansmodel;

import org.json.JSONObject;

/**
 * Lets result models be serialized generically, for example by TitansJSONUtil.putArray.
 */
public interface ReadWriteJSON {
   JSONObject writeToJSON();
}
