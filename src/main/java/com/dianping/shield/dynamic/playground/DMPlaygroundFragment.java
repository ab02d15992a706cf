package com.dianping.shield.dynamic.playground;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.shield.AgentConfigParser;
import com.dianping.shield.dynamic.fragments.DynamicModulesFragment;
import com.dianping.shield.env.ShieldEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The module playground: a page of the modules set in the playground's settings (the module list
 * screen adds them; none set shows the default module), with the white board values set there put
 * on the page's white board. reset() shows the settings as they now are.
 */
public abstract class DMPlaygroundFragment extends DynamicModulesFragment {

    /** The playground's settings, the file the module list screen and the screen's reset use. */
    public static final String SETTINGS = "com.dianping.picassomodule.settings";
    /** The modules shown, joined by commas (as the module list screen writes them). */
    public static final String MODULES = "picasso_modules_playground_modules";
    /** The white board values, a JSON object of key to value. */
    public static final String WHITE_BOARD = "picasso_modules_playground_whiteboard";

    /** The module shown while the settings name none. */
    public abstract String defaultKey();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShieldConfigInfo(moduleConfig());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        putWhiteBoardValues();
    }

    /** Shows the modules and white board values the settings hold now. */
    public void reset() {
        putWhiteBoardValues();
        setShieldConfigInfo(moduleConfig());
    }

    private ArrayList<ArrayList<com.dianping.shield.framework.ShieldConfigInfo>> moduleConfig() {
        ArrayList<String> modules = modules(getContext());
        if (modules.isEmpty() && !TextUtils.isEmpty(defaultKey())) {
            modules.add(defaultKey());
        }
        return AgentConfigParser.getShieldConfig(Collections.singletonList(modules));
    }

    private void putWhiteBoardValues() {
        if (getWhiteBoard() == null) {
            return;
        }
        JSONObject values = whiteBoard(getContext());
        Iterator<String> keys = values.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            getWhiteBoard().put(key, values.optString(key));
        }
    }

    static SharedPreferences settings(Context context) {
        return ShieldEnvironment.instance.getBridgeHandler().getSharedPreferences(context.getApplicationContext(), SETTINGS);
    }

    static ArrayList<String> modules(Context context) {
        ArrayList<String> modules = new ArrayList<String>();
        String joined = settings(context).getString(MODULES, "");
        if (!TextUtils.isEmpty(joined)) {
            modules.addAll(Arrays.asList(joined.split(",")));
        }
        return modules;
    }

    static JSONObject whiteBoard(Context context) {
        try {
            return new JSONObject(settings(context).getString(WHITE_BOARD, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
