package com.dianping.titansmodel;

import org.json.JSONObject;

/**
 * Lets result models be serialized generically, for example by TitansJSONUtil.putArray.
 */
public interface ReadWriteJSON {
   JSONObject writeToJSON();

   /** Writes the fields into the given object. */
   void writeToJSON(JSONObject obj);

   /** Reads the fields a model takes from JSON; one that is only written reads nothing. */
   default void readFromJSON(JSONObject obj) {
   }
}
