/*
 * Base web fragment that lets page JavaScript call native code through a bridge and lets pages
 * customise the support action bar. It registers two handlers. One returns the provider's device
 * fingerprint. The other dispatches on methodName, either rebuilding the action bar from a
 * WebActionBarData payload or opening a URL in this app and finishing the activity. initActionBar
 * installs a custom view with a hidden close button. modifyCustomView later trims that view's
 * extra children, then adds a clickable title and image buttons whose clicks call back into page
 * JavaScript.
 */
package com.meituan.android.paycommon.lib.WebView;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meituan.android.paycommon.lib.R;
import com.meituan.android.paycommon.lib.config.MTPayConfig;
import com.meituan.android.paycommon.lib.config.MTPayProvider;
import com.meituan.android.paycommon.lib.utils.ActionBarConfigUtil;
import com.sankuai.android.webview.BaseWebFragment;
import com.sankuai.android.webview.WebViewJavascriptBridge;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebViewFragmentWithJsBridge extends BaseWebFragment {
    protected static final String CALL_NATIVE_METHOD = "callNativeMethod";
    /**
     * Not final, unlike CALL_NATIVE_METHOD, so the name the fingerprint handler is registered
     * under can be reassigned before handlers are set.
     */
    protected static String FINGERPRINT_HANDLER_NAME = "conveyFingerPrintInfoHandler";
    /**
     * Read from the global config when the fragment instance is created.
     */
    protected MTPayProvider provider = MTPayConfig.getProvider();
    protected Button closeBtn;
    protected Picasso picasso;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // picasso is set only here, so processWebActionBtn must not run before onActivityCreated.
        picasso = Picasso.with(getActivity());

    }

    @Override
    protected void setSelfJsHandlers(WebViewJavascriptBridge mBridge) {
        // 向JS返回设备指纹
        bridge.registerHandler(FINGERPRINT_HANDLER_NAME, new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                // Without a callback there is nowhere to reply, so the request is ignored; a JSON
                // failure likewise sends no reply.
                if (jsCallback != null) {
                    try {
                        JSONObject callbackJson = new JSONObject();
                        callbackJson.put("fingerprint", provider.getFingerprint());
                        jsCallback.callback(callbackJson.toString());
                    } catch (JSONException e) {
                    }
                }

            }
        });
        // JS调用原生方法：设置导航栏或关闭页面并跳转
        bridge.registerHandler(CALL_NATIVE_METHOD, new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                // The payload must be a JSON object with a methodName string and a data field. For
                // setupNavigationBar, data is read as a string and parsed by Gson. For
                // closeAndNavigate, data is an object holding url. Unknown method names do
                // nothing, and missing keys raise JSONException, which is only logged.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonData = new JSONObject(data);
                        final String methodName = jsonData.getString("methodName");
                        if (TextUtils.equals(methodName, "setupNavigationBar")) {
                            WebActionBarData localWebActionBarData = new Gson().fromJson(jsonData.getString("data"), WebActionBarData.class);
                            modifyCustomView(localWebActionBarData);
                        } else if (TextUtils.equals(methodName, "closeAndNavigate")) {
                            JSONObject dataObj = jsonData.getJSONObject("data");
                            String url = dataObj.getString("url");

                            Uri uri = Uri.parse(url);
                            // The bridge can call back after the fragment is detached or while its
                            // activity is closing; the check comes before any use of
                            // getActivity().
                            if (!isAdded() || getActivity().isFinishing()) {
                                return;
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // Restricting the intent to this app's package means only this app's
                            // activities can resolve the URL. The current activity then finishes,
                            // so the target replaces it.
                            intent.setPackage(getActivity().getPackageName());
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void initActionBar() {
        // No action bar work is done for a detached fragment or a finishing activity. The activity
        // must be an ActionBarActivity, or the cast throws.
        if (!isAdded() || getActivity().isFinishing()) {
            return;
        }
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        ActionBarConfigUtil.configActionBar(activity);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent; this layout becomes the custom view that modifyCustomView
        // later trims and extends.
        View layout = inflater.inflate(R.layout.paycommon__web_actionbar_button, null);
        closeBtn = (Button) layout.findViewById(R.id.text);
        closeBtn.setText(R.string.paycommon__close);
        // Starts hidden; WebViewFragment shows it once the web view can go back.
        closeBtn.setVisibility(View.GONE);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(Gravity.RIGHT);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        ActionBar ab = activity.getSupportActionBar();
        if (ab != null) {
            ab.setCustomView(layout, params);
        }
    }


    @Override
    public void setTitle(String title) {
        // The native title is set only when the custom view has no title view or that view is
        // GONE, so a title shown by addActionBarTitle is not overwritten.
        if (getActivity() instanceof ActionBarActivity) {
            ActionBar ab = ((ActionBarActivity) getActivity()).getSupportActionBar();
            if (ab != null) {
                View customView = ab.getCustomView();
                if (customView == null || customView.findViewById(R.id.title) == null || customView.findViewById(R.id.title).getVisibility() == View.GONE) {
                    ab.setTitle(title);
                }
            }
        }
    }

    protected void modifyCustomView(WebActionBarData paramWebActionBarData) {
        if (!isAdded() || getActivity().isFinishing()) {
            return;
        }
        ActionBarActivity localActionBarActivity = (ActionBarActivity) getActivity();
        if (localActionBarActivity != null) {
            ActionBar localActionBar = localActionBarActivity.getSupportActionBar();
            // Assumes the custom view is the LinearLayout installed by initActionBar.
            LinearLayout localLinearLayout = (LinearLayout) localActionBar.getCustomView();
            // Children from index 3 upward are removed from last to first, so the indices still to
            // be removed stay valid and the first three children are kept. Example: with 6
            // children, indices 5, 4 and 3 go, which clears the buttons from an earlier call
            // before new ones are added.
            int i = localLinearLayout.getChildCount() - 1;
            while (i > 2) {
                localLinearLayout.removeViewAt(i);
                i -= 1;
            }
            // A null payload only clears old buttons; the title view keeps its previous state.
            if (paramWebActionBarData != null) {
                addActionBarTitle(localActionBar, paramWebActionBarData);
                i = 0;
                while (paramWebActionBarData.buttonList != null && i < paramWebActionBarData.buttonList.size()) {
                    processWebActionBtn(localActionBar, paramWebActionBarData.buttonList.get(i));
                    i += 1;
                }
            }
        }
    }

    protected void addActionBarTitle(ActionBar actionBar, final WebActionBarData data) {
        // Both the title and block_view views must exist in the custom view; otherwise nothing
        // changes.
        if (actionBar.getCustomView() == null || actionBar.getCustomView().findViewById(R.id.title) == null
                || actionBar.getCustomView().findViewById(R.id.block_view) == null) {
            return;
        }
        if (!TextUtils.isEmpty(data.title)) {
            // The native title is blanked so that only the custom title text shows.
            actionBar.setTitle("");
            TextView titleView = (TextView) actionBar.getCustomView().findViewById(R.id.title);
            actionBar.getCustomView().findViewById(R.id.block_view).setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(data.title);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click sends the title's callback name and data to page JavaScript through
                    // the bridge.
                    bridge.callHandler(data.titleClickedCallback, data.titleClickedData);
                }
            });
        } else {
            // An empty title hides block_view but leaves the title view as it was.
            actionBar.getCustomView().findViewById(R.id.block_view).setVisibility(View.GONE);
        }
    }

    protected void processWebActionBtn(ActionBar actionBar, final WebActionBarData.WebButtonData data) {
        // A button is skipped if its image URL or its callback name is empty.
        if (!TextUtils.isEmpty(data.buttonNormalURL) && !TextUtils.isEmpty(data.buttonCallback)) {

            LinearLayout layout = (LinearLayout) actionBar.getCustomView();
            LinearLayout imageItem = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.paycommon__web_action_bar_item, null);
            ImageView imageView = (ImageView) imageItem.findViewById(R.id.web_image);
            // Picasso loads the image from buttonNormalURL into the view without blocking this
            // call.
            picasso.load(data.buttonNormalURL).into(imageView);
            imageItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bridge.callHandler(data.buttonCallback, data.buttonData);
                }
            });
            // Each button wraps its width, fills the bar's height, is centred, and is appended
            // after any buttons added before it.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            layout.addView(imageItem, params);
        }
    }
}
