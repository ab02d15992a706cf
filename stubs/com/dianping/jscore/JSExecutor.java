package com.dianping.jscore;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.json.JsonParser;

/**
 * Stand-in for the maker's JS engine SDK (jscore, a native JS engine): runs scripts with Mozilla
 * Rhino in a scope of its own. Injected values become global JS objects; a script's result comes
 * back as text (JS's own String() of it, so "undefined" and "null" for those). A
 * JavaScriptInterface becomes a global JS function whose arguments and result pass as JSON.
 */
public class JSExecutor {

    private final ScriptableObject scope;

    private JSExecutor() {
        Context cx = enter();
        try {
            scope = cx.initStandardObjects();
        } finally {
            Context.exit();
        }
    }

    public static JSExecutor create() {
        return new JSExecutor();
    }

    private static Context enter() {
        Context cx = Context.enter();
        cx.setOptimizationLevel(-1);
        return cx;
    }

    public void injectGlobalJSObject(String name, Value value) {
        Context cx = enter();
        try {
            Object object = new JsonParser(cx, scope).parseValue(value.json());
            ScriptableObject.putProperty(scope, name, object);
        } catch (JsonParser.ParseException e) {
            throw new JSRuntimeException("bad JSON for " + name + ": " + e.getMessage());
        } finally {
            Context.exit();
        }
    }

    /** The interface becomes the global function of that name. */
    public void addJavaScriptInterface(String name, final JavaScriptInterface function) {
        ScriptableObject.putProperty(scope, name, new BaseFunction() {
            @Override
            public Object call(Context cx, Scriptable callScope, Scriptable thisObj, Object[] args) {
                Value[] values = new Value[args.length];
                for (int i = 0; i < args.length; i++) {
                    Object json = args[i] == null ? null : NativeJSON.stringify(cx, scope, args[i], null, null);
                    values[i] = json instanceof String ? Value.fromJson((String) json) : new Value();
                }
                Value result = function.exec(values);
                if (result == null || result.isUndefined()) {
                    return Undefined.instance;
                }
                try {
                    return new JsonParser(cx, scope).parseValue(result.json());
                } catch (JsonParser.ParseException e) {
                    throw new JSRuntimeException("bad JSON from " + name + ": " + e.getMessage());
                }
            }
        });
    }

    public String execJS(String script, String sourceName) {
        Context cx = enter();
        try {
            return Context.toString(cx.evaluateString(scope, script, sourceName, 1, null));
        } catch (RhinoException e) {
            throw new JSRuntimeException(e.getMessage());
        } finally {
            Context.exit();
        }
    }
}
