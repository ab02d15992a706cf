/*
 * Converts values between the native Java shapes kept in a KeyValueStore (HashMap, ArrayList,
 * primitive and String arrays) and org.json shapes (JSONObject, JSONArray). toJsonValue goes from
 * native to JSON. putJsonValue goes the other way and writes JSON into a store. putNativeValue
 * writes native values directly, using the same element-type rules. Both put methods choose an
 * array's element type from its first element, store an empty array as an empty String[], and
 * write nothing for a null key or value. Maps cross between the two shapes as JSON text, using
 * Gson on one side and org.json on the other.
 */
package com.dianping.shield.dynamic.utils;

import com.dianping.agentsdk.framework.KeyValueStore;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonValueUtils {
    /**
     * Any type not handled below is returned as it is, including an empty ArrayList or one whose
     * first element is not a HashMap; handled inputs come back as a new JSONObject or JSONArray.
     */
    public static Object toJsonValue(Object obj) {
        Object jsonValue = obj;
        // One array is shared by all the array branches, and it is returned only when one of them
        // fills it.
        JSONArray array = new JSONArray();
        if (obj instanceof HashMap) {
            // Gson writes the map out as JSON text and org.json parses that text back, giving a
            // JSONObject with the same keys.
            String json = new Gson().toJson((HashMap) obj);
            try {
                jsonValue = new JSONObject(json);
            } catch (JSONException e) {
                // keep the original value
            }
        } else if (obj instanceof String[]) {
            for (int i = 0; i < ((String[]) obj).length; i++) {
                array.put(((String[]) obj)[i]);
            }
            jsonValue = (Object) array;
        } else if (obj instanceof boolean[]) {
            for (int i = 0; i < ((boolean[]) obj).length; i++) {
                array.put(((boolean[]) obj)[i]);
            }
            jsonValue = (Object) array;
        } else if (obj instanceof int[]) {
            for (int i = 0; i < ((int[]) obj).length; i++) {
                array.put(((int[]) obj)[i]);
            }
            jsonValue = (Object) array;
        } else if (obj instanceof double[]) {
            for (int i = 0; i < ((double[]) obj).length; i++) {
                // Boxing selects put(Object), which, unlike put(double), declares no
                // JSONException, so no try block is needed here.
                array.put(Double.valueOf(((double[]) obj)[i]));
            }
            jsonValue = (Object) array;
        } else if (obj instanceof ArrayList) {
            // Only the first element is checked for HashMap, but every element is then cast to
            // HashMap, so a later element of another type throws ClassCastException out of this
            // method.
            if (((ArrayList) obj).size() > 0 && ((ArrayList) obj).get(0) instanceof HashMap) {
                for(int i = 0; i < ((ArrayList) obj).size(); i++) {
                    String json = new Gson().toJson((HashMap)((ArrayList)obj).get(i));
                    try {
                        jsonValue = new JSONObject(json);
                    } catch (JSONException e) {
                        // keep the previous value
                    }
                    array.put(jsonValue);
                }

                jsonValue = (Object)array;
            }
        }

        return jsonValue;
    }

    /**
     * Writes a JSON-shaped value into the store under key, converted to a type the store accepts;
     * a value of any type not listed, such as Long or JSONObject.NULL, is ignored.
     */
    public static void putJsonValue(KeyValueStore target, String key, Object obj) {
        if (key == null || obj == null) {
            return;
        }

        if (obj instanceof JSONObject) {
            // Gson parses the object's JSON text into a HashMap, so nested objects and numbers
            // take Gson's default Object mapping.
            target.put(key, (Serializable) new Gson().fromJson(obj.toString(), HashMap.class));

        } else if (obj instanceof String) {
            target.put(key, (String)obj);

        } else if (obj instanceof Boolean) {
            target.put(key, (boolean)obj);

        } else if (obj instanceof Integer) {
            target.put(key, (int)obj);

        } else if (obj instanceof Double) {
            target.put(key, (double)obj);

        } else if (obj instanceof Float) {
            target.put(key, (float)obj);

        } else if (obj instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray)obj;
            try {
                // The first element decides the array type; if the matching getter cannot read a
                // later element it throws JSONException, which is caught below, and nothing is
                // written for the key.
                if (jsonArray.length() > 0) {
                    if (jsonArray.get(0) instanceof String) {
                        String[] stringsValues = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            stringsValues[i] = jsonArray.getString(i);
                        }
                        target.put(key, stringsValues);

                    } else if (jsonArray.get(0) instanceof Boolean) {
                        boolean[] booleanValues = new boolean[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            booleanValues[i] = jsonArray.getBoolean(i);
                        }
                        target.put(key, booleanValues);

                    } else if (jsonArray.get(0) instanceof Integer) {
                        int[] intValues = new int[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            intValues[i] = jsonArray.getInt(i);
                        }
                        target.put(key, intValues);

                    } else if (jsonArray.get(0) instanceof Double) {
                        double[] doubleValues = new double[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            doubleValues[i] = jsonArray.getDouble(i);
                        }
                        target.put(key, doubleValues);

                    } else if (((JSONArray) obj).get(0) instanceof JSONObject) {
                        // With this suffix the array is stored as its JSON text under the key
                        // without the suffix, so "items:forceToString" stores the text under
                        // "items".
                        if (key.endsWith(":forceToString")) {
                            target.put(key.substring(0, key.indexOf(":forceToString")), (Serializable) obj.toString());

                        } else {
                            ArrayList<HashMap> hashMapArrayList = new ArrayList<>();
                            Gson gson = new Gson();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each element is cast to JSONObject; a non-object later in the
                                // array throws, and the exception is caught below.
                                hashMapArrayList.add(gson.fromJson(((JSONObject) jsonArray.get(i)).toString(), HashMap.class));
                            }
                            target.put(key, (Serializable) hashMapArrayList);
                        }

                    } else {
                        // Any other first-element type, such as a nested array or a Long, stores
                        // the whole array as its JSON text.
                        target.put(key, obj.toString());
                    }

                } else {
                    // An empty array has no element to decide its type, so it is always stored as
                    // an empty String[].
                    target.put(key, new String[0]);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors putJsonValue for native values: a HashMap is stored as it is, and an ArrayList is
     * unpacked into a primitive or String array according to its first element's type.
     */
    public static void putNativeValue(KeyValueStore target, String key, Object obj) {
        if (key == null || obj == null) {
            return;
        }

        if (obj instanceof HashMap) {
            target.put(key, (HashMap)obj);

        } else if (obj instanceof String) {
            target.put(key, (String)obj);

        } else if (obj instanceof Boolean) {
            target.put(key, (boolean)obj);

        } else if (obj instanceof Integer) {
            target.put(key, (int)obj);

        } else if (obj instanceof Double) {
            target.put(key, (double)obj);

        } else if (obj instanceof Float) {
            target.put(key, (float)obj);

        } else if (obj instanceof ArrayList) {
            ArrayList arrayList = (ArrayList)obj;
            try {
                if (arrayList.size() > 0) {
                    if (arrayList.get(0) instanceof String) {
                        String[] stringsValues = new String[arrayList.size()];
                        for (int i = 0; i < arrayList.size(); i++) {
                            // Each element is cast to the first element's type. A mismatch throws
                            // ClassCastException, and a null Boolean, Integer or Double throws
                            // NullPointerException on unboxing; both are caught below, and the key
                            // is left unwritten.
                            stringsValues[i] = (String)arrayList.get(i);
                        }
                        target.put(key, stringsValues);

                    } else if (arrayList.get(0) instanceof Boolean) {
                        boolean[] booleanValues = new boolean[arrayList.size()];
                        for (int i = 0; i < arrayList.size(); i++) {
                            booleanValues[i] = (Boolean)arrayList.get(i);
                        }
                        target.put(key, booleanValues);

                    } else if (arrayList.get(0) instanceof Integer) {
                        int[] intValues = new int[arrayList.size()];
                        for (int i = 0; i < arrayList.size(); i++) {
                            intValues[i] = (Integer)arrayList.get(i);
                        }
                        target.put(key, intValues);

                    } else if (arrayList.get(0) instanceof Double) {
                        double[] doubleValues = new double[arrayList.size()];
                        for (int i = 0; i < arrayList.size(); i++) {
                            doubleValues[i] = (Double)arrayList.get(i);
                        }
                        target.put(key, doubleValues);

                    } else if (((ArrayList) obj).get(0) instanceof HashMap) {
                        // A list of maps is stored as the list object itself, with no copy and no
                        // check of the elements.
                        target.put(key, (Serializable) (ArrayList)obj);

                    } else {
                        target.put(key, obj.toString());
                    }

                } else {
                    target.put(key, new String[0]);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
