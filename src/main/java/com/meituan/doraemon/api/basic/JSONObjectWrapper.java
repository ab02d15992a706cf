/*
 * Adapts an org.json JSONObject to IModuleMethodArgumentMap so module arguments can be read and
 * written by key. Reads delegate to the wrapped object and turn JSONException into
 * ClassCastException. Nested objects and arrays come back as new JSONObjectWrapper or
 * JSONArrayWrapper views over the same stored JSON instances. Writes change the wrapped object in
 * place, swallow JSONException and return this for chaining. toJSONObject hands out the live
 * object, while toMap builds a detached Gson snapshot.
 */
package com.meituan.doraemon.api.basic;

import com.meituan.doraemon.modules.basic.ModuleArgumentType;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.paladin.PaladinResources;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class JSONObjectWrapper implements IModuleMethodArgumentMap {

    /**
     * The constructor expects this to be non-null, and every read and write reaches it through
     * getBaseValue().
     */
    private JSONObject arguments = null;

    static {
        PaladinResources.record("d51c8bae93a855b2095a5619c7f98d5d");
    }

    JSONObjectWrapper(@NonNull JSONObject arguments){
        this.arguments = arguments;
    }

    JSONObject getBaseValue() {
        return arguments;
    }

    @Override
    public boolean hasKey(String key) {
        return getBaseValue().has(key);
    }

    @Override
    public boolean isNull(String key) {
        return getBaseValue().isNull(key);
    }

    /**
     * org.json coerces where it can, so the string "true" reads as true and "12" reads as 12
     * through getInt; a missing key or an unconvertible value surfaces here as ClassCastException,
     * not JSONException.
     */
    @Override
    public boolean getBoolean(String key) {
        try {
            return getBaseValue().getBoolean(key);
        }catch (JSONException e){
            throw new ClassCastException(key + "is not Boolean");
        }
    }

    @Override
    public double getDouble(String key) {
        try {
            return getBaseValue().getDouble(key);
        }catch (JSONException e){
            throw new ClassCastException(key + "is not Double");
        }
    }

    @Override
    public int getInt(String key) {
        try {
            return getBaseValue().getInt(key);
        }catch (JSONException e){
            throw new ClassCastException(key + "is not Int");
        }
    }

    @Override
    public String getString(String key) {
        try {
            return getBaseValue().getString(key);
        }catch (JSONException e){
            throw new ClassCastException(key + "is not String");
        }
    }

    /**
     * A missing key or a non-array value becomes ClassCastException; the returned wrapper shares
     * the stored JSONArray, so writes through it show up in this map.
     */
    @Override
    public IModuleMethodArgumentArray getArray(String key) {
        try {
            JSONArray jsonArray = getBaseValue().getJSONArray(key);
            if(jsonArray != null) {
                return new JSONArrayWrapper(jsonArray);
            }
        }catch (JSONException e){
            throw new ClassCastException(key + "is not Array");
        }
        return null;
    }

    @Override
    public IModuleMethodArgumentMap getMap(String key) {
        try {
            JSONObject jsonObject = getBaseValue().getJSONObject(key);
            if(jsonObject != null) {
                return new JSONObjectWrapper(jsonObject);
            }
        }catch (JSONException e){
            throw new ClassCastException(key + "is not JSONObject");
        }
        return null;
    }

    /**
     * Checks run in a fixed order: boolean, then number (integer or double), map, array and null;
     * anything else, such as a string, falls through to String. A missing key makes get throw, so
     * the result is null rather than ModuleArgumentType.Null.
     */
    @Override
    public ModuleArgumentType getType(String key) {
        try {
            Object object = getBaseValue().get(key);

            if (JSONArrayWrapper.isBoolean(object)) {
                return ModuleArgumentType.Boolean;
            }

            if (JSONArrayWrapper.isInteger(object) || JSONArrayWrapper.isDouble(object)) {
                return ModuleArgumentType.Number;
            }

            if (object instanceof JSONObject) {
                return ModuleArgumentType.Map;
            }

            if (object instanceof JSONArray) {
                return ModuleArgumentType.Array;
            }

            if (object == null || object == JSONObject.NULL) {
                return ModuleArgumentType.Null;
            }

            return ModuleArgumentType.String;
        }catch (JSONException e){
            return null;
        }
    }

    /**
     * org.json treats a null value as removal, so this drops the key instead of storing
     * JSONObject.NULL, and hasKey(key) is false afterwards.
     */
    @Override
    public IModuleMethodArgumentMap putNull(String key) {
        try {
           getBaseValue().put(key, null);
        }catch (JSONException e){

        }
        return this;
    }

    @Override
    public IModuleMethodArgumentMap putBoolean(String key, boolean value) {
        try{
            getBaseValue().put(key,value);
        }catch (JSONException e){

        }
        return this;
    }

    /**
     * org.json rejects NaN and infinite doubles with JSONException, which is swallowed here,
     * leaving the map unchanged.
     */
    @Override
    public IModuleMethodArgumentMap putDouble(String key, double value) {
        try{
            getBaseValue().put(key, value);
        }catch (JSONException e){

        }
        return this;
    }

    @Override
    public IModuleMethodArgumentMap putInt(String key, int value) {
        try{
            getBaseValue().put(key, value);
        }catch (JSONException e){

        }
        return this;
    }

    @Override
    public IModuleMethodArgumentMap putString(String key, String value) {
        try{
            getBaseValue().put(key, value);
        }catch (JSONException e){

        }
        return this;
    }

    /**
     * Only JSONArrayWrapper values are stored; any other implementation, including null, is
     * ignored without error.
     */
    @Override
    public IModuleMethodArgumentMap putArray(String key, IModuleMethodArgumentArray value) {
        if(value instanceof JSONArrayWrapper){
            try{
                getBaseValue().put(key, ((JSONArrayWrapper) value).getBaseValue());
            }catch (JSONException e){

            }
        }
        return this;
    }

    /**
     * Same rule as putArray: only JSONObjectWrapper values are stored and anything else is
     * skipped.
     */
    @Override
    public IModuleMethodArgumentMap putMap(String key, IModuleMethodArgumentMap value) {
        if(value instanceof JSONObjectWrapper){
            try{
                getBaseValue().put(key, ((JSONObjectWrapper) value).getBaseValue());
            }catch (JSONException e){

            }
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentMap append(IModuleMethodArgumentMap append) {
        if(append instanceof JSONObjectWrapper){
           return append(((JSONObjectWrapper) append).getBaseValue());
        }
        return this;
    }

    /**
     * Copies each entry with a non-empty key, overwriting existing keys of the same name. A
     * JSONException ends the loop, so keys already copied stay and the remaining keys are skipped.
     * A null argument changes nothing.
     */
    @Override
    public IModuleMethodArgumentMap append(JSONObject append) {
        if(append != null){
            Iterator<String> keys = append.keys();
            try {
                while (keys.hasNext()) {
                    String key = keys.next();
                    if(!TextUtils.isEmpty(key)) {
                        getBaseValue().put(key, append.get(key));
                    }
                }
            }catch (JSONException e){

            }
        }

        return this;
    }

    @Override
    public JSONObject toJSONObject() {
        return getBaseValue();
    }

    /**
     * Serialises to a string and reparses it with Gson into a new HashMap, so later edits do not
     * reach the result; Gson reads untyped numbers as Double, so {"n":1} yields n=1.0.
     */
    @Override
    public Map<String, Object> toMap() {
        if(getBaseValue() == null){
            return null;
        }
        return new Gson().fromJson(getBaseValue().toString(), HashMap.class);
    }
}
