// Stand-in for the maker's Efte web container SDK (com.dianping.efte.js.EfteJsHandlerFactory): a
// page's call ("efte://_?method=getEnv...") runs the app's handler named after its method: in the
// app's handler folder its "Mer" version first (MerGetEnvEfteJsHandler), then GetEnvEfteJsHandler,
// then the container's own plugins.
package com.dianping.efte.js;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.efte.web.EfteWebFragment;

public class EfteJsHandlerFactory {
    private static final String[] CLASS_NAMES = {
            "com.dianping.web.efte.extjs.Mer%sEfteJsHandler",
            "com.dianping.web.efte.extjs.%sEfteJsHandler",
            "com.dianping.efte.js.plugin.%sEfteJsHandler"};

    /** The handler of a page's call, bound to its page; null for a method no handler answers. */
    public static EfteJsHandler createEfteJsHandler(Context context, EfteWebFragment fragment, String url) {
        String method = url == null ? null : Uri.parse(url).getQueryParameter("method");
        if (TextUtils.isEmpty(method)) {
            return null;
        }
        String name = Character.toUpperCase(method.charAt(0)) + method.substring(1);
        for (String pattern : CLASS_NAMES) {
            try {
                Class<?> handlerClass = Class.forName(String.format(pattern, name));
                if (!EfteJsHandler.class.isAssignableFrom(handlerClass)) {
                    continue;
                }
                EfteJsHandler handler = (EfteJsHandler) handlerClass.getConstructor(Context.class).newInstance(context);
                handler.setCall(fragment, url);
                return handler;
            } catch (ClassNotFoundException e) {
                // not this name
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
