/*
 * Wraps the EPassport login screen so that a successful login is passed to UnifyLoginFakeActivity.
 * onCreate registers for EventBus events and installs an account callback whose two success paths
 * both start that activity with any forwarded "intent" extra; onDestroy undoes both. onStart
 * restyles the screen and adds a privacy-agreement rich-text view once. onResume picks the SDK
 * environment from stored settings, and a "loginSuccess" string event closes the screen.
 */
package com.dianping.merchant.main.activity.unifylogin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.debug.DebugWindowService;
import com.dianping.dppos.R;
import com.dianping.richtext.BaseRichTextView;
import com.dianping.utils.AppNavigator;
import com.meituan.android.cipstorage.m;
import com.meituan.android.paladin.b;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.libcore.modules.loginv2.EPassportLoginActivityV2;
import com.meituan.epassport.libcore.networkv2.model.TokenBaseModel;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.plugins.callbacks.AccountCallback;
import com.meituan.epassport.plugins.callbacks.PluginRegistry;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnifyLoginActivityV2 extends EPassportLoginActivityV2 {
    /**
     * Taken from the "intent" extra, refreshed on each onNewIntent and handed on to
     * UnifyLoginFakeActivity after login.
     */
    private Intent mExtraIntent;

    static {
        b.a("36cb5fd1302a99a01920008037b907df");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        YodaPlugins.getInstance().stopHook();
        Intent intent = this.getIntent();
        mExtraIntent = intent != null ? (Intent) intent.getParcelableExtra("intent") : null;
        // Both overloads return true, for token and user results alike; the registry keeps this
        // callback until onDestroy clears it.
        PluginRegistry.getInstance().setAccountCallback(new AccountCallback() {
            @Override
            public boolean onLoginSuccess(FragmentActivity activity, TokenBaseModel token) {
                loginSuccess();
                return true;
            }

            @Override
            public boolean onLoginSuccess(FragmentActivity activity, User user) {
                loginSuccess();
                return true;
            }
        });
    }

    /**
     * It does not finish this screen; the screen closes when a "loginSuccess" event reaches
     * onEventMainThread.
     */
    private void loginSuccess() {
        Intent intent = new Intent(UnifyLoginActivityV2.this, UnifyLoginFakeActivity.class);
        if (mExtraIntent != null) {
            intent.putExtra("intent", mExtraIntent);
        }
        startActivity(intent);
    }

    ImageView imageView;
    /**
     * onStart runs again after each return to the screen, so this flag keeps the agreement view
     * from being added twice.
     */
    private boolean mAgreementAdded;

    @Override
    protected void onStart() {
        super.onStart();

        imageView = findViewById(R.id.close_btn);
        imageView.setImageResource(b.a(R.drawable.backandriod));
        // Closing, like back, leaves login and reopens the launch page.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                AppNavigator.openLaunchPage(UnifyLoginActivityV2.this);

            }
        });

        TextView tv = findViewById(R.id.register_warning_tv);
        tv.setVisibility(View.GONE);

        View queryView = findViewById(R.id.container);
        // The bottom-centre gravity set below is a FrameLayout parameter, so any other container
        // type gets no agreement view.
        if (queryView instanceof FrameLayout && !mAgreementAdded) {
            FrameLayout container = (FrameLayout)queryView;
            BaseRichTextView baseRichTextView = new BaseRichTextView(this);
            baseRichTextView.setRichText(getAgreementRichText());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            baseRichTextView.setLayoutParams(layoutParams);
            // Margins are set after setLayoutParams; this works because the view holds this same
            // params object. Each margin is 12 dp converted to pixels.
            layoutParams.leftMargin = ViewUtils.dpToPx(getApplicationContext(), 12);
            layoutParams.rightMargin = ViewUtils.dpToPx(getApplicationContext(), 12);
            layoutParams.bottomMargin = ViewUtils.dpToPx(getApplicationContext(), 12);
            container.addView(baseRichTextView);
            mAgreementAdded = true;
        }


    }

    /**
     * Builds {"richtextlist":[...]} from three size-10 segments: grey lead-in text, an orange link
     * segment whose lk is an in-app web scheme wrapping the UTF-8 URL-encoded policy address, and
     * grey closing text. Returns null if JSON building or encoding throws.
     */
    public static String getAgreementRichText() {
        try {
            JSONObject jsonObjectSub = new JSONObject();
            final JSONArray array = new JSONArray();
            JSONObject obj1 = new JSONObject();
            obj1.put("text", "欢迎使用店铺助手。在您使用前，请仔细阅读");
            obj1.put("textcolor", "#666666");
            obj1.put("textsize", "10");
            array.put(obj1);
            JSONObject obj2 = new JSONObject();
            obj2.put("text", "《店铺助手隐私政策》");
            obj2.put("lk", "dpmer://web?url=" + URLEncoder.encode("https://rules-center.example/m/detail/112?commonType=3", "UTF-8"));
            obj2.put("textcolor", "#ff6633");
            obj2.put("textsize", "10");
            obj2.put("underline", "false");
            array.put(obj2);
            JSONObject obj3 = new JSONObject();
            obj3.put("text", "。登录即代表您同意此政策，并授权使用您的店铺助手账号信息以便您统一管理。");
            obj3.put("textcolor", "#666666");
            obj3.put("textsize", "10");
            obj3.put("underline", "false");
            array.put(obj3);
            jsonObjectSub.put("richtextlist", array);
            return jsonObjectSub.toString();
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent without the extra clears the previously forwarded intent.
        mExtraIntent = intent != null ? (Intent) intent.getParcelableExtra("intent") : null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        m storageCenter = m.a(UnifyLoginActivityV2.this, "environment", 2);
        // Only beta, product and mock change anything. Beta also starts the debug window service,
        // and any other stored value leaves the SDK environment as it was.
        if ("beta".equals(storageCenter.b("net", "product"))) {
            try {
                startService(new Intent(UnifyLoginActivityV2.this, DebugWindowService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
            EPassportSDK.getInstance().setEnv(1);
        } else if ("product".equals(storageCenter.b("net", "product"))) {
            EPassportSDK.getInstance().setEnv(4);
        } else if ("mock".equals(storageCenter.b("net", "product"))) {
            // In mock mode the environment follows loginMock in the package-named preferences,
            // with the same codes as the product and beta branches; an empty or other value
            // changes nothing.
            SharedPreferences pref = getSharedPreferences(getPackageName(),MODE_PRIVATE);
            String loginM = pref.getString("loginMock", "");
            if (loginM.equals("product")) {
                EPassportSDK.getInstance().setEnv(4);
            }
            else if (loginM.equals("beta")) {
                EPassportSDK.getInstance().setEnv(1);
            }
        }
    }


    @Override
    public void onBackPressed() {
        finish();
        AppNavigator.openLaunchPage(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // The anonymous callback holds this activity, so clearing it stops the shared registry
        // from keeping it.
        PluginRegistry.getInstance().clearAccountCallback();
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread for posted String events; only "loginSuccess"
     * finishes the screen.
     */
    public void onEventMainThread(String eventName) {
        if (eventName.equals("loginSuccess")) {
            this.finish();
        }
    }
}
