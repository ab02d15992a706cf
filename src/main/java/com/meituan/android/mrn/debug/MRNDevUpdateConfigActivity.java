/*
 * Lets a developer inspect and trigger remote bundle updates: it shows the check-update address
 * and request body, and on a button press it both starts MRNUpdater.updateAll and asks the
 * check-update endpoint for the bundle list. The request's response is converted into SimpleBundle
 * objects in bundleList, which is shared with the search box; every text change re-filters that
 * list and renders it as indented JSON. bundleList stays null until a successful response and is
 * reset to null on any failure, which also hides the search box and stops filtering.
 */
package com.meituan.android.mrn.debug;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.meituan.android.mrn.R;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.config.CityProvider;
import com.meituan.android.mrn.config.IAppProvider;
import com.meituan.android.mrn.config.RawCallProvider;
import com.meituan.android.mrn.engine.MRNBundleEnvironment;
import com.meituan.android.mrn.update.Bundle;
import com.meituan.android.mrn.update.IMRNCheckUpdate;
import com.meituan.android.mrn.update.MRNCheckUpdateRequest;
import com.meituan.android.mrn.update.MRNCheckUpdateResponse;
import com.meituan.android.mrn.update.MRNUpdater;
import com.meituan.android.mrn.utils.ConverterFactory;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MRNDevUpdateConfigActivity extends AppCompatActivity {
    private View llHost;
    private TextView tvRemoteAddress;
    private TextView tvRemoteBody;
    private TextView mForceUpdateBtn;

    private EditText mSearchBundleEdit;
    private TextView bundleListText;
    private List<SimpleBundle> bundleList;

    private boolean isDebug;

    @Keep
    private static class SimpleBundle {
        public SimpleBundle(String bundleName, String bundleVersion) {
            this.bundleName = bundleName;
            this.bundleVersion = bundleVersion;
        }

        public String bundleName;
        public String bundleVersion;

        /**
         * Holds one level of nested bundles copied from Bundle.meta; it stays null when the source
         * meta is null or empty, so Gson leaves the key out.
         */
        public List<SimpleBundle> meta;
    }

    @Override
    protected void onCreate(@Nullable android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The layout must be set before initView, because initView looks up its views with
        // findViewById.
        setContentView(R.layout.mrn_common_update_config);
        setTitle("远程包管理");

        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lets the user edit the shown remote address in a dialog; saving only changes tvRemoteAddress
     * and does not change the host used by getCheckUpdateHost.
     */
    @Deprecated
    private void enableResetUrl() {
        llHost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View view = LayoutInflater.from(MRNDevUpdateConfigActivity.this).inflate(R.layout.mrn_common_set_bundle_host_item, null);
                view.setPadding(40, 20, 20, 20);
                view.findViewById(R.id.mrn_bundle_name).setVisibility(View.GONE);
                ((TextView)view.findViewById(R.id.mrn_bundle_host)).setText(tvRemoteAddress.getText().toString());
                ((EditText)view.findViewById(R.id.mrn_bundle_host)).setSelection(tvRemoteAddress.getText().toString().length());
                new AlertDialog.Builder(MRNDevUpdateConfigActivity.this)
                        .setTitle("远程地址")
                        .setView(view)
                        .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String newHost = ((TextView)view.findViewById(R.id.mrn_bundle_host)).getText().toString();
                                tvRemoteAddress.setText(newHost);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(true)
                        .show();
            }
        });
    }

    /**
     * Returns null when there is no list or it is empty, the whole list for an empty search, and
     * otherwise the bundles whose top-level name contains the search text (case-sensitive; meta
     * names are not searched). A search that matches nothing returns an empty list, not null.
     */
    private List<SimpleBundle> getBundleList(String search) {
        if (bundleList == null || bundleList.size() <= 0) {
            return null;
        }

        if (TextUtils.isEmpty(search)) {
            return bundleList;
        }

        // 按包名过滤
        List<SimpleBundle> filterList = new ArrayList<>();
        for (SimpleBundle b : bundleList) {
            if (b.bundleName.contains(search)) {
                filterList.add(b);
            }
        }

        return filterList;
    }

    /**
     * Fetches the bundle list over a modal progress dialog. The dialog is dismissed only by
     * dismissDialog, which runs from onCompleted or onError, so a failed onNext still closes it
     * once the stream completes.
     */
    private void getBundleList() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("正在拉取包信息，后台已开启静默下载，请稍候……");
        dialog.setCancelable(false);
        dialog.show();

        String hostUrl = getCheckUpdateHost();
        // Without a host, Retrofit cannot build a base URL, so the dialog is closed and a toast is
        // shown instead.
        if (TextUtils.isEmpty(hostUrl)) {
            dialog.dismiss();
            Toast.makeText(this, "未定义请求地址，请确认后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        IMRNCheckUpdate checkUpdate = new Retrofit.Builder().
                baseUrl(hostUrl).
                callFactory(RawCallProvider.getInstance(this)).
                addCallAdapterFactory(RxJavaCallAdapterFactory.create()).
                addConverterFactory(ConverterFactory.getInstance()).
                build().
                create(IMRNCheckUpdate.class);

        MRNCheckUpdateRequest post = getPostBody();
        // Shared by the callbacks of this single request to collect the error text shown in
        // bundleListText.
        final StringBuilder sb = new StringBuilder();
        long cityId = CityProvider.instance(this).getLocationCityID();
        // A missing or invalid location city (0 or negative) falls back to city 1, the same rule
        // initHostTextView uses for the displayed ci parameter.
        if (cityId <= 0L) {
            cityId = 1L;
        }
        // The call runs on the io scheduler, and the observer runs on the main thread, so the
        // callbacks can touch views directly and the Handler below is bound to the main looper.
        checkUpdate.checkUpdate(cityId, "", post).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<MRNCheckUpdateResponse>() {
                    @Override
                    public void onCompleted() {
                        dismissDialog(null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        sb.append("请求失败").append("\n");
                        sb.append(e.getMessage());
                        bundleListText.setText(sb.toString());
                        mSearchBundleEdit.setVisibility(View.GONE);
                        bundleList = null;

                        dismissDialog("请求失败，请重试");
                    }

                    // A non-empty reason replaces the dialog message first; the dismissal is
                    // delayed by 1500 ms so that message can be read before the dialog closes.
                    private void dismissDialog(String reason) {
                        if (!TextUtils.isEmpty(reason)) {
                            dialog.setMessage(reason);
                        }
                        if (dialog != null && dialog.isShowing()) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            }, 1500);
                        }
                    }

                    @Override
                    public void onNext(MRNCheckUpdateResponse mrnCheckUpdateResponse) {
                        // A null response, a non-zero code, a null body or a null bundle list all
                        // count as failure, and each is treated like onError without an exception
                        // message.
                        if (mrnCheckUpdateResponse == null || mrnCheckUpdateResponse.code != 0 || mrnCheckUpdateResponse.body == null || mrnCheckUpdateResponse.body.bundles == null) {
                            sb.append("请求失败").append("\n");

                            bundleListText.setText(sb.toString());
                            mSearchBundleEdit.setVisibility(View.GONE);
                            bundleList = null;
                            return;
                        }
                        mSearchBundleEdit.setVisibility(View.VISIBLE);
                        List<Bundle> bundles = mrnCheckUpdateResponse.body.bundles;
                        // The list object is reused and cleared, so results from an earlier
                        // request never mix with this one.
                        if (bundleList == null) {
                            bundleList = new ArrayList<>();
                        }
                        bundleList.clear();
                        if (bundles != null) {
                            for (Bundle b : bundles) {
                                SimpleBundle simpleBundle = new SimpleBundle(b.bundleName, b.bundleVersion);
                                if (b.meta != null && b.meta.size() > 0) {
                                    simpleBundle.meta = new ArrayList<>();
                                    for (Bundle bb : b.meta) {
                                        simpleBundle.meta.add(new SimpleBundle(bb.bundleName, bb.bundleVersion));
                                    }
                                }
                                bundleList.add(simpleBundle);
                            }
                        }

                        // A null search shows the whole list; text already in the search box is
                        // applied only on its next change.
                        showBundleInfo(null);
                    }
                });

    }

    private String getCheckUpdateHost() {
        return MRNBundleEnvironment.getCurrentCheckUpdateUrl(this);
    }

    /**
     * Builds the body for both the real request and the JSON shown in tvRemoteBody. A null channel
     * or UUID becomes an empty string, and the last argument is always null.
     */
    private MRNCheckUpdateRequest getPostBody() {
        IAppProvider provider = AppProvider.instance();
        MRNCheckUpdateRequest r;
        r = new MRNCheckUpdateRequest(
                "Android",
                provider.getAppName(),
                String.valueOf(provider.getVersionCode()),
                provider.getChannel() == null ? "" : provider.getChannel(),
                provider.getMRNVersion(),
                provider.getUUID() == null ? "" : provider.getUUID(),
                null
        );
        return r;
    }

    /**
     * Returns count tab characters, for example "\t\t" for 2, and an empty string for 0 or a
     * negative count.
     */
    private String getSpaceOrTab(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append('\t');
        }
        return sb.toString();
    }

    /**
     * Builds the displayed request URL from the host, a path that depends on useTag, and the city
     * id. For example, with useTag false and a city id of 0 it ends in
     * "appupdate/mrn/checkUpdate?ci=1".
     */
    private void initHostTextView() {
        String remoteHost = getCheckUpdateHost();
        String remoteAddr;
        if (MRNUpdater.getShareInstance().useTag()) {
            remoteAddr = remoteHost + "appupdate/mrn/checkUpdateV2";
        } else {
            remoteAddr = remoteHost + "appupdate/mrn/checkUpdate";
        }
        long cityId = CityProvider.instance(this).getLocationCityID();
        if (cityId <= 0L) {
            cityId = 1L;
        }
        remoteAddr += "?ci=" + cityId;

        tvRemoteAddress.setText(remoteAddr);
        String remoteBody = new Gson().toJson(getPostBody());
        tvRemoteBody.setText(remoteBody);
    }

    private void initView() {
        llHost = findViewById(R.id.ll_host);
        tvRemoteAddress = (TextView) findViewById(R.id.tv_remote_address);
        tvRemoteBody = (TextView) findViewById(R.id.tv_remote_body);

        initHostTextView();

        mForceUpdateBtn = (TextView) findViewById(R.id.mrn_dev_force_btn);

        mSearchBundleEdit = (EditText) findViewById(R.id.search_bundle_edit);

        bundleListText = (TextView) findViewById(R.id.bundle_list_text);
        // The button starts the list request, which runs asynchronously, and then calls updateAll.
        // A toast reports whether updateAll threw; it does not report the list request's result.
        mForceUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBundleList();
                try {
                    MRNUpdater.getShareInstance().updateAll(0L);
                    Toast.makeText(MRNDevUpdateConfigActivity.this, "开始下载……", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.e("MRN", e.getMessage(), e);
                    Toast.makeText(MRNDevUpdateConfigActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mSearchBundleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-renders on every edit; showBundleInfo does nothing while bundleList is null,
                // for example before the first successful response.
                showBundleInfo(s.toString());
            }
        });
    }

    private void showBundleInfo(String search) {
        if (bundleList == null) {
            return;
        }

        List<SimpleBundle> bundles = getBundleList(search);

        // The fallback to bundleList applies only when getBundleList returns null, which is the
        // empty-list case. An empty bundleList is therefore shown as "[]", while a search with no
        // matches shows an empty filtered list, also "[]".
        String sb = "请稍候，正在更新的包信息如下：" + "\n" + stringToJSON(new Gson().toJson(bundles == null ? bundleList : bundles));

        bundleListText.setText(sb);
    }

    /**
     * Pretty-prints JSON character by character with tab indentation and no tracking of quoted
     * strings, so a brace, comma or colon inside a value is formatted the same way. For example,
     * {"a":1,"b":[]} becomes "{", then "\t\"a\": 1,", then "\t\"b\": []", then "}" on separate
     * lines.
     */
    private String stringToJSON(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int index = 0;
        int length = str.length();
        char last = 0;

        // Rises by one on each { or [ and falls by one on each } or ], setting the tabs after
        // every line break.
        int tag = 0;    //当前缩进层级
        while (index < length) {
            char c = str.charAt(index);

            if (c == '{') {
                tag++;
                sb.append(c).append("\n").append(getSpaceOrTab(tag));
            } else if (c == '}') {
                tag--;
                sb.append("\n").append(getSpaceOrTab(tag)).append(c);
            } else if (c == ',') {
                sb.append(c).append("\n").append(getSpaceOrTab(tag));
            } else if (c == ':') {
                sb.append(c).append(" ");
            } else if (c == '[') {
                tag++;
                // An empty array keeps its brackets together with no line break; the matching ]
                // sees last == '[' and is appended directly.
                if (str.charAt(index+1) == ']') {
                    sb.append(c);
                } else {
                    sb.append(c).append("\n").append(getSpaceOrTab(tag));
                }
            } else if (c == ']') {
                tag--;
                if (last == '[') {
                    sb.append(c);
                } else {
                    sb.append("\n").append(getSpaceOrTab(tag)).append(c);
                }
            } else {
                sb.append(c);
            }

            index++;
            last = c;
        }

        return sb.toString();
    }
}
