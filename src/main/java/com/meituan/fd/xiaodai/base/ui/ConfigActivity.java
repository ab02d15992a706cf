/*
 * Configuration screen that switches the app between API hosts and opens in-app deep links by
 * hand. Hosts come from ApiClient into baseHosts and a BaseURLAdapter list. Tapping a host that
 * differs from ApiClient's current URL writes a login cookie for that host's domain and makes that
 * host current; every tap then relaunches the index deep link via jump and closes this screen. A
 * schema text field, prefilled from SharedPreferences and from a spinner of preset schemas, fires
 * a VIEW intent limited to this package. An auto-login switch is saved to the same preferences
 * file.
 */
package com.meituan.fd.xiaodai.base.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.fd.xiaodai.base.ApiClient;
import com.meituan.fd.xiaodai.base.adapter.BaseAdapter;
import com.meituan.fd.xiaodai.base.adapter.BaseURLAdapter;
import com.meituan.fd.xiaodai.base.utils.DateUtils;
import com.meituan.fd.xiaodai.base.utils.ErrorLogger;
import com.meituan.fd.xiaodai.base.utils.ToastUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ConfigActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    private RecyclerView environmentRecyclerView;
    private TextView txt_current_env;
    private TextView txt_open_schema;
    private EditText edit_schema;
    private Spinner spinner;

    private String[] schemaUrls;
    /**
     * Copy of ApiClient's hosts in list order; adapter positions index into it, so the click
     * handler reads the chosen host by position.
     */
    private List<String> baseHosts = new ArrayList<>();
    private ArrayAdapter adapter = null;

    private BaseURLAdapter baseURLAdapter;

    /**
     * True until the spinner's first onItemSelected callback, which reflects the initial selection
     * rather than a user choice; see onItemSelected.
     */
    private boolean initialSelection = true;

    static {
        b.a("1774e65a63036a1d7dda8ae6573996e2");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        environmentRecyclerView = findViewById(R.id.environment_recycler_view);
        txt_current_env = findViewById(R.id.txt_current_env);
        txt_open_schema = findViewById(R.id.txt_open_schema);
        edit_schema = findViewById(R.id.edit_schema);
        spinner = findViewById(R.id.spinner);

        String[] hosts = ApiClient.getInstance().getHosts();
        for (String host : hosts) {
            baseHosts.add(host);
        }

        environmentRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        baseURLAdapter = new BaseURLAdapter(this, baseHosts);
        environmentRecyclerView.setAdapter(baseURLAdapter);

        String currentUrl = ApiClient.getInstance().getCurrentUrl();
        txt_current_env.setText("入口地址：" + currentUrl);

        baseURLAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener2() {
            @Override
            public void onItemClick(BaseAdapter.ItemTag itemTag) {
                int position = itemTag.getPosition();
                String url = baseHosts.get(position);
                String currentUrl = ApiClient.getInstance().getCurrentUrl();
                // Only a change of host rewrites the cookie and ApiClient's current URL; tapping
                // the host already in use still relaunches it via jump.
                if (!currentUrl.equals(url)) {
                    // createInstance must run before CookieSyncManager.getInstance() at the sync
                    // step, which otherwise throws IllegalStateException.
                    CookieSyncManager.createInstance(ConfigActivity.this);
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setAcceptCookie(true);
                    String logintoken = null;

                    Uri parse = Uri.parse(url);
                    String host = parse.getHost();
                    // The cookie domain is chosen from the host: "a.primary.example" contains
                    // "primary" and gets ".primary.example", while any other host gets
                    // ".secondary.example". The expiry comes from DateUtils.getExpires().
                    String cookieValue = String.format("_fdlogintoken=%s;Path=/;Domain=%s;Expires=%s;HttpOnly",
                            logintoken, host.contains("primary") ? ".primary.example" : ".secondary.example", DateUtils.getExpires());
                    cookieManager.setCookie(url, cookieValue);
                    CookieSyncManager.getInstance().sync();
                    ApiClient.getInstance().setCurrentUrl(url);
                }
                jump(url);
                finish();
            }
        });

        // Tapping the label reopens ApiClient's home URL without touching the host or cookies.
        txt_current_env.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String homeUrl = ApiClient.getInstance().getHomeUrl();
                jump(homeUrl);
                finish();
            }
        });

        final SharedPreferences preferences = getSharedPreferences("XIAODAI_BASE_CONFIG_PRE", Activity.MODE_PRIVATE);
        final Switch auto_login_sw = findViewById(R.id.auto_login_sw);
        // Auto-login defaults to on when the key was never written; each switch change is saved at
        // once with apply().
        boolean auto_login = preferences.getBoolean("XIAODAI_BASE_CONFIG_TEST_AUTO_LOGIN_KEY", true);

        auto_login_sw.setChecked(auto_login);
        auto_login_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean("XIAODAI_BASE_CONFIG_TEST_AUTO_LOGIN_KEY", isChecked).apply();
            }
        });

        final String lastSchema = preferences.getString("XIAODAI_BASE_CONFIG_LAST_OPEN_SCHEMA_KEY", null);
        // A null value leaves the field empty, which lets the spinner's first callback fill it.
        edit_schema.setText(lastSchema);

        schemaUrls = getResources().getStringArray(R.array.xiaodai_base_schema_urls);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, schemaUrls);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);

        // Preselects the spinner entry equal to the saved schema. With duplicates the last match
        // wins, since the loop does not break; with no match the spinner stays at position 0.
        for (int i = 0; i < schemaUrls.length; i++) {
            if (schemaUrls[i].equals(lastSchema)) {
                spinner.setSelection(i);
            }
        }
        spinner.setOnItemSelectedListener(this);

        txt_open_schema.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String schema = edit_schema.getText().toString();
                // Empty input does nothing. A non-empty schema is saved before it is opened, so it
                // is restored next time even if opening fails.
                if (!TextUtils.isEmpty(schema)) {
                    preferences.edit().putString("XIAODAI_BASE_CONFIG_LAST_OPEN_SCHEMA_KEY", schema).apply();
                    openNative(schema);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return b.a(R.layout.xiaodai_base_activity_config);
    }

    /**
     * Starts a VIEW intent for the typed URI, restricted to this app's package. If no activity
     * here handles it, startActivity throws, and the error is logged and shown as a toast instead
     * of crashing.
     */
    private void openNative(String schema) {
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage(getPackageName());
            intent.setData(Uri.parse(schema));
            startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.log(getClass(), "没有找到对应的activity:" + schema);
            ToastUtils.getInstance().show("没有找到对应的activity:" + schema);
        }
    }

    private void jump(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setData(Uri.parse("meituanxiaodai://app.primary.example/app_index?url=" + URLEncoder.encode(url)));
        startActivity(intent);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The first call reflects the initial selection: if the field already holds a restored
        // schema it is kept, and if the field is empty the selected entry fills it. Later calls
        // always copy the chosen entry into the field.
        if (initialSelection) {
            initialSelection = false;
            if (!TextUtils.isEmpty(edit_schema.getText())) {
                return;
            }
        }
        String item = (String) adapter.getItem(position);
        edit_schema.setText(item);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
