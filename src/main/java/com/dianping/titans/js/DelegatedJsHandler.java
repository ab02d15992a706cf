/*
 * Runs a page call that app-side code answers. args() turns the call's JSON into the model named
 * by the first type argument the subclass gives DelegatedJsHandler, and keeps it after the first
 * call. Each of the three callbacks turns the result into JSON, sets its status and sends it back
 * with jsCallback.
 */
package com.dianping.titans.js;

import android.content.Context;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titansmodel.ReadWriteJSON;
import com.dianping.titansmodel.apimodel.InitAPIModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A bridge method the app's performer answers: A is the arguments' model (read from the page's
 * JSON), R the result's model, which goes back to the page as JSON with its status.
 */
public abstract class DelegatedJsHandler<A, R> extends BaseJsHandler implements IJSHandlerDelegate<R> {
    private A args;

    /** The page's arguments as the handler's argument model. */
    @SuppressWarnings("unchecked")
    public A args() {
        if (args != null) {
            return args;
        }
        // A call with no bean, or with no parsed arguments, reads as an empty object.
        JSONObject json = jsBean() == null || jsBean().argsJson == null ? new JSONObject() : jsBean().argsJson;
        Class<?> type = argsType();
        // When no class resolves, or it is JSONObject or Object, the JSON itself is the model, so
        // a subclass of DelegatedJsHandler<JSONObject, R> gets argsJson as it is.
        if (type == null || type == JSONObject.class || type == Object.class) {
            args = (A) json;
            return args;
        }
        try {
            Object model = type.newInstance();
            // A model that is not an InitAPIModel keeps only what its no-arg constructor set.
            if (model instanceof InitAPIModel) {
                ((InitAPIModel) model).initParamWithJSON(json);
            }
            args = (A) model;
        } catch (Exception e) {
            // A class with no accessible no-arg constructor makes every args() call fail with
            // IllegalStateException.
            throw new IllegalStateException("cannot read arguments as " + type.getName(), e);
        }
        return args;
    }

    private Class<?> argsType() {
        Class<?> c = getClass();
        // Climbs to the class that extends DelegatedJsHandler directly, since only its generic
        // superclass names A.
        while (c != null && c.getSuperclass() != DelegatedJsHandler.class) {
            c = c.getSuperclass();
        }
        if (c == null) {
            return null;
        }
        // A raw subclass, or a type variable in A's place, resolves to null and so to plain JSON.
        Type superType = c.getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
            if (arg instanceof Class) {
                return (Class<?>) arg;
            }
            if (arg instanceof ParameterizedType) {
                return (Class<?>) ((ParameterizedType) arg).getRawType();
            }
        }
        return null;
    }

    private void answer(R result, String status) {
        JSONObject json;
        if (result instanceof ReadWriteJSON) {
            json = ((ReadWriteJSON) result).writeToJSON();
        } else if (result instanceof JSONObject) {
            json = (JSONObject) result;
        } else {
            // A null result or any other type goes out as an empty object that carries just the
            // status.
            json = new JSONObject();
        }
        try {
            // Success and fail always overwrite the status. Action adds "action" only when the
            // result has no status, so {"status":"x"} keeps "x".
            if (status != null && !("action".equals(status) && json.has("status"))) {
                json.put("status", status);
            }
        } catch (JSONException ignored) {
        }
        jsCallback(json);
    }

    @Override
    public void successCallback(R result) {
        answer(result, STATUS_SUCCESS);
    }

    @Override
    public void failCallback(R result) {
        answer(result, STATUS_FAIL);
    }

    /** An answer while the call stays open (the user acted): the result's own status stands. */
    @Override
    public void actionCallback(R result) {
        answer(result, "action");
    }

    @Override
    public Context getContext() {
        return jsHost() == null ? null : jsHost().getContext();
    }

    @Override
    public JsHost getJsHost() {
        return jsHost();
    }
}
