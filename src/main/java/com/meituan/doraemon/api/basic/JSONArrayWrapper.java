/*
 * Implements the argument-array contract directly on an org.json JSONArray. Reads delegate to the
 * array and turn JSONException into ClassCastException. getType classifies each stored value using
 * the isBoolean, isInteger and isDouble checks. Nested arrays and maps are stored by reference
 * through getBaseValue, so wrappers sharing one JSONArray see each other's changes. The class and
 * its constructor are package-private.
 */
package com.meituan.doraemon.api.basic;

import com.meituan.doraemon.modules.basic.ModuleArgumentType;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONArray
 */
class JSONArrayWrapper implements IModuleMethodArgumentArray {
  private JSONArray jsonArray;

  static {
    b.a("0796b2b9188d271311c1e58af371dad8");
  }

  JSONArrayWrapper(@NonNull JSONArray jsonArray) {
    this.jsonArray = jsonArray;
  }

  JSONArray getBaseValue() {
    return jsonArray;
  }

  @Override
  public int size() {
    return jsonArray.length();
  }

  @Override
  public boolean isNull(int position) {
    return jsonArray.isNull(position);
  }

  @Override
  public boolean getBoolean(int position) {
    try {
      return jsonArray.getBoolean(position);
    } catch (JSONException e) {
      // Any JSONException, whether from an out-of-range index, a null slot or a value that cannot
      // be coerced, surfaces as an unchecked ClassCastException. Callers need no try block but
      // should check isNull or getType first.
      throw new ClassCastException("Postion " + position + "is not Boolean");
    }
  }

  @Override
  public double getDouble(int position) {
    try {
      return jsonArray.getDouble(position);
    } catch (JSONException e) {
      throw new ClassCastException("Postion " + position + "is not Double");
    }
  }

  @Override
  public int getInt(int position) {
    try {
      return jsonArray.getInt(position);
    } catch (JSONException e) {
      throw new ClassCastException("Postion " + position + "is not Int");
    }
  }

  @Override
  public String getString(int position) {
    try {
      return jsonArray.getString(position);
    } catch (JSONException e) {
      throw new ClassCastException("Postion " + position + "is not String");
    }
  }

  @Override
  public IModuleMethodArgumentArray getArray(int position) {
    try {
      JSONArray jsonArray = this.jsonArray.getJSONArray(position);
      return null != jsonArray ? new JSONArrayWrapper(jsonArray) : null;
    } catch (JSONException e) {
      throw new ClassCastException("Postion " + position + "is not JSONArray");
    }
  }

  @Override
  public IModuleMethodArgumentMap getMap(int position) {
    try {
      JSONObject jsonObject = jsonArray.getJSONObject(position);
      return null != jsonObject ? new JSONObjectWrapper(jsonObject) : null;
    } catch (JSONException e) {
      throw new ClassCastException("Postion " + position + "is not JSONObject");
    }
  }

  /**
   * Accepts any Number whose value is not NaN, and any String that parses as a non-NaN double. For
   * example, 7 and "3.5" pass, "abc" fails through NumberFormatException, and "NaN" parses but is
   * rejected.
   */
  static boolean isDouble(Object param) {
    if (param instanceof Double) {
      return true;
    } else if (param instanceof Number) {
      return !Double.isNaN(((Number) param).doubleValue());
    } else if (param instanceof String) {
      try {
        return !Double.isNaN(Double.valueOf((String) param));
      } catch (NumberFormatException e) {
        return false;
      }
    }
    return false;
  }

  /**
   * Accepts only numbers that fit an int exactly. Long 5 passes, Double 2.5 fails because 2 !=
   * 2.5, and Long 3000000000 fails because intValue wraps. Strings never pass here.
   */
  static boolean isInteger(Object param) {
    if (param instanceof Integer) {
      return true;
    } else if (param instanceof Number) {
      return ((Number) param).intValue() == ((Number) param).doubleValue();
    }
    return false;
  }

  /**
   * The strings "TRUE" and "False" count as Boolean, since the comparison ignores case.
   */
  static boolean isBoolean(Object param) {
    if (param instanceof Boolean) {
      return true;
    } else if (param instanceof String
        && ("true".equalsIgnoreCase((String) param)
        || "false".equalsIgnoreCase((String) param))) {
      return true;
    }
    return false;
  }

  @Override
  public ModuleArgumentType getType(int position) {
    try {
      Object item = jsonArray.get(position);
      // Checked first, so a stored string "true" is reported as Boolean rather than String.
      // Likewise, a numeric string such as "42" becomes Number through isDouble.
      if (isBoolean(item)) {
        return ModuleArgumentType.Boolean;
      } else if (isInteger(item) || isDouble(item)) {
        return ModuleArgumentType.Number;
      } else if (item instanceof JSONObject) {
        return ModuleArgumentType.Map;
      } else if (item instanceof JSONArray) {
        return ModuleArgumentType.Array;
      } else if (item == null || item == JSONObject.NULL) {
        return ModuleArgumentType.Null;
      } else {
        return ModuleArgumentType.String;
      }
    } catch (JSONException e) {
      // Within range, get() only throws for a slot that holds null.
      if (position >= 0 && position < jsonArray.length()) {
        return ModuleArgumentType.Null;
      }
    }
    // Reached only for an index outside 0..length-1, so a bad position gives null rather than
    // ModuleArgumentType.Null.
    return null;
  }

  @Override
  public IModuleMethodArgumentArray pushNull() {
    // Stores a Java null rather than JSONObject.NULL, which is why get() throws for this slot and
    // getType relies on its catch branch to report Null.
    jsonArray.put(null);
    return this;
  }

  @Override
  public IModuleMethodArgumentArray pushBoolean(boolean value) {
    jsonArray.put(value);
    return this;
  }

  /**
   * 注意json的double检测。
   */
  @Override
  public IModuleMethodArgumentArray pushDouble(double value) {
    try {
      jsonArray.put(value);
    } catch (JSONException e) {
      // JSONArray.put(double) rejects NaN and infinities. Outside debug mode the value is dropped
      // without being appended, so size() is unchanged and the next push takes the index this
      // value would have had.
      if (APIEnviroment.getInstance().isDebug()) {
        throw new NumberFormatException("Forbidden numeric value: " + value);
      }
    }
    return this;
  }

  @Override
  public IModuleMethodArgumentArray pushInt(int value) {
    jsonArray.put(value);
    return this;
  }

  @Override
  public IModuleMethodArgumentArray pushString(String value) {
    jsonArray.put(value);
    return this;
  }

  @Override
  public IModuleMethodArgumentArray pushArray(IModuleMethodArgumentArray array) {
    // Only JSONArrayWrapper instances can be embedded. Any other implementation, or null, becomes
    // a null slot instead of being converted.
    if (array instanceof JSONArrayWrapper) {
      jsonArray.put(((JSONArrayWrapper) array).getBaseValue());
    } else {
      jsonArray.put(null);
    }
    return this;
  }

  @Override
  public IModuleMethodArgumentArray pushMap(IModuleMethodArgumentMap map) {
    if (map instanceof JSONObjectWrapper) {
      jsonArray.put(((JSONObjectWrapper) map).getBaseValue());
    } else {
      jsonArray.put(null);
    }
    return this;
  }

  @Override
  public IModuleMethodArgumentArray pushCollection(Collection<?> collection) {
    // A null collection appends nothing. Any other one, even an empty one, becomes a single
    // nested array entry.
    if (null != collection) {
      jsonArray.put(new JSONArray(collection));
    }
    return this;
  }

  @Override
  public IModuleMethodArgumentArray copyFrom(Collection<?> collection) {
    // A null collection leaves the contents untouched. Otherwise the old array is replaced, not
    // merged, and arrays previously obtained from getBaseValue stop reflecting this wrapper.
    if (null != collection) {
      jsonArray = new JSONArray(collection);
    }
    return this;
  }
}
