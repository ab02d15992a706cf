/*
 * Bridges page navigation from React Native JavaScript to Android: opening URLs, starting
 * activities, closing or backing out of pages, setting a result, and sending mail. Each bridged
 * method first checks pageRouter, which is set only through setPageRouter. If it is set, the call
 * goes to it. Otherwise the call goes to the MRNPageRouterImpl built in the constructor, together
 * with the current activity and the React context. The three close methods all end in
 * closeWithParams, so a rootTag always takes precedence over a back press.
 */
package com.meituan.android.mrn.module;

import android.app.Activity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.meituan.android.mrn.container.MRNBaseDelegate;
import com.meituan.android.mrn.module.utils.MRNModuleCallback;
import com.meituan.android.mrn.router.MRNPageRouterImpl;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.android.mrn.utils.MRNUtils;
import com.meituan.android.paladin.PaladinResources;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
@ReactModule(name = MRNPageRouter.MODULE_NAME, canOverrideExistingModule = true)
public class MRNPageRouter extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "MRNPageRouter";

    /**
     * Optional router injected through setPageRouter; while it is non-null, every bridged method
     * sends its call here instead of to pageRouterImpl.
     */
    private MRNPageRouterInterface pageRouter;
    /**
     * Assigned in the constructor and never reassigned in this class, so the fallback branches
     * have a target whenever pageRouter is null.
     */
    private MRNPageRouterImpl pageRouterImpl;

    static {
        // Runs once when the class is loaded, before any instance is created.
        PaladinResources.register("414c829bcc3f33a5b875a68b748f0cc1");
    }

    public MRNPageRouter(ReactApplicationContext reactContext) {
        super(reactContext);
        pageRouterImpl = new MRNPageRouterImpl();
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @Override
    public boolean canOverrideExistingModule() {
        return true;
    }

    public ReactApplicationContext getReactContext() {
        return getReactApplicationContext();
    }

    /**
     * Returns the activity currently in front, which can be null when no activity is attached to
     * the React context.
     */
    public Activity getActivty() {
        return getCurrentActivity();
    }

    @Deprecated
    public void setPageRouter(MRNPageRouterInterface pageRouterImpl) {
        // Every later bridged call goes to this router; passing null sends calls back to the
        // default implementation.
        this.pageRouter = pageRouterImpl;
    }

    @ReactMethod
    public void openUrl(String route, ReadableMap args) {
        if (pageRouter != null) {
            pageRouter.openUrl(route, args, null);
        } else if (pageRouterImpl != null) {
            pageRouterImpl.openUrl(getCurrentActivity(), getReactContext(), route, args, null);
        }
    }

    @ReactMethod
    public void openUrlWithResult(String route, ReadableMap args, Promise promise) {
        // Passes a null custom map, so both result-opening entry points share one code path.
        openUrlWithResultCustom(route, args, null, promise);
    }

    @ReactMethod
    public void openUrlWithResultCustom(String route, ReadableMap args, ReadableMap custom, final Promise promise) {
        if (pageRouter != null) {
            pageRouter.openUrlWithResultCustom(route, args, custom, promise);
        } else if (pageRouterImpl != null) {
            // The default implementation takes JSON rather than React maps; null maps stay null
            // instead of becoming empty objects.
            JSONObject argsJson = args == null ? null : new JSONObject(ConversionUtil.toMap(args));
            JSONObject customJson = custom != null ? new JSONObject(ConversionUtil.toMap(custom)) : null;
            // The promise is handed to MRNBaseDelegate with the current activity before the route
            // is opened; the callback below only acts on failure.
            MRNBaseDelegate.addPromise(getActivty(), promise);
            pageRouterImpl.openUrlWithResultCustom(getCurrentActivity(), getReactContext(), route, argsJson, customJson, new MRNModuleCallback() {
                @Override
                public void onSuccessResult(JSONObject data) {
                }

                @Override
                public void onFailResult(String errCode, Throwable throwable, JSONObject errInfo) {
                    try {
                        // errInfo is converted to a React map for the rejection; if that
                        // conversion throws, the error is only printed.
                        promise.reject(errCode, throwable, ConversionUtil.jsonToReact(errInfo));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @ReactMethod
    public void startActivity(String route, String payload) {
        if (pageRouter != null) {
            pageRouter.startActivity(route, payload);
        } else if (pageRouterImpl != null) {
            pageRouterImpl.startActivity(getCurrentActivity(), getReactContext(), route, payload);
        }
    }

    @ReactMethod
    public void startActivityForResult(String route, String payload, int requestCode) {
        if (pageRouter != null) {
          pageRouter.startActivityForResult(route, payload, requestCode);
        } else if (pageRouterImpl != null) {
            pageRouterImpl.startActivityForResult(getCurrentActivity(), getReactContext(), route, payload, requestCode);
        }
    }

    @ReactMethod
    public void closeWithParams(ReadableMap result) {
        // A rootTag finishes the activity that owns that React root and skips back-press routing.
        // For example, closeWithRootTag(5) builds {rootTag: 5} and ends here.
        if (result != null && result.hasKey("rootTag")) {
            MRNUtils.finishActivityWithRootTag(result.getInt("rootTag"));
            return;
        }

        // Without a rootTag, closing is treated as a back press on the current page.
        if (pageRouter != null) {
            pageRouter.backPressed();
        } else if (pageRouterImpl != null) {
            pageRouterImpl.backPressed(getCurrentActivity());
        }
    }

    @ReactMethod
    public void close() {
        // A null map skips the rootTag branch and goes straight to the back-press routing.
        closeWithParams(null);
    }

    @ReactMethod
    public void closeWithRootTag(int rootTag) {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putInt("rootTag", rootTag);

        closeWithParams(writableMap);
    }

    @ReactMethod
    public void backPressed() {

        // Unlike close, this never looks at a rootTag.
        if (pageRouter != null) {
            pageRouter.backPressed();
        } else if (pageRouterImpl != null) {
            pageRouterImpl.backPressed(getCurrentActivity());
        }
    }

    @ReactMethod
    public void setResult(String result) {

        // The default implementation applies the result string to the current activity.
        if (pageRouter != null) {
            pageRouter.setResult(result);
        } else if (pageRouterImpl != null) {
            pageRouterImpl.setResult(getCurrentActivity(), result);
        }
    }

    @ReactMethod
    public void go(String url) {

        if (pageRouter != null) {
            pageRouter.go(url);
        } else if (pageRouterImpl != null) {
            pageRouterImpl.go(getCurrentActivity(), getReactContext(), url);
        }
    }


    @ReactMethod
    public void sendMail(String url) {

        if (pageRouter != null) {
            pageRouter.sendMail(url);
        } else if (pageRouterImpl != null) {
            pageRouterImpl.sendMail(getCurrentActivity(), getReactContext(), url);
        }
    }
}
