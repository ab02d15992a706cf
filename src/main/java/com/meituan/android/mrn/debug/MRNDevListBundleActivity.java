/*
 * Shows bundle names fetched from a remote list service and lets the user filter them by substring
 * and open a per-bundle download screen. onCreate reads the production flag, which both selects
 * the Retrofit base URL and is forwarded to the detail screen. refreshPkgList requests the list on
 * the IO scheduler, maps the body items to names and delivers them to the main thread, where they
 * are sorted and shown. The search watcher filters the latest fetched list, and onDestroy
 * unsubscribes the pending request.
 */
package com.meituan.android.mrn.debug;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meituan.android.mrn.R;
import com.meituan.android.mrn.utils.ConverterFactory;
import com.meituan.android.mrn.utils.RawCallFactory;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MRNDevListBundleActivity extends AppCompatActivity {

    public static final String INTENT_PRODUCTION_ENV = "INTENT_PRODUCTION_ENV";

    private RecyclerView mRv;
    private Adapter mAdapter;
    private EditText mSearch;

    /**
     * Holds the full name list that the search filters. It starts empty and is replaced by the
     * sorted fetch result.
     */
    private List<String> mDownloadBundleNames = new ArrayList<>();
    /**
     * Defaults to false (test) when the intent carries no extra.
     */
    private boolean mIsProductionEnv = false;

    private IMRNDevDownloadBundle mDownloadService;
    /**
     * Kept so onDestroy can cancel a request still in flight.
     */
    private Subscription mSubscription;

    /**
     * Renders mFilterList, which is either the full list itself or a filtered copy. setData swaps
     * the reference and redraws every row.
     */
    private class Adapter extends RecyclerView.Adapter<ViewHolder> {

        private List<String> mFilterList;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.mrn_common_dev_list_bundle_item, parent,
                    false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Rows beyond the current list are left unbound instead of throwing.
            if (mFilterList != null && position < mFilterList.size()) {
                final String name = mFilterList.get(position);
                holder.tv.setText(name);
                holder.tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MRNDevListBundleActivity.this,
                                MRNDevDownloadSpecBundleActivity.class);
                        // The environment and the tapped name travel to the detail screen, so it
                        // queries the same server.
                        intent.putExtra(INTENT_PRODUCTION_ENV, mIsProductionEnv);
                        intent.putExtra("INTENT_BUNDLE_NAME", name);
                        startActivity(intent);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return mFilterList == null ? 0 : mFilterList.size();
        }

        public void setData(List<String> data) {
            mFilterList = data;
            notifyDataSetChanged();
        }
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv;

        public ViewHolder(View view) {
            super(view);
            tv = (TextView) view.findViewById(R.id.mrn_download_bundle_item_name);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mrn_common_dev_list_bundle_activity);

        mRv = (RecyclerView) findViewById(R.id.rv);
        mRv.setLayoutManager(new LinearLayoutManager(MRNDevListBundleActivity.this, LinearLayoutManager.VERTICAL,
                false));
        mAdapter = new Adapter();
        mRv.setAdapter(mAdapter);

        mSearch = (EditText) findViewById(R.id.search);
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text restores the full list. Otherwise the match is a case-sensitive
                // substring test: typing "ab" keeps "xabc" but drops "ABC".
                String keywords = s.toString();
                if (TextUtils.isEmpty(keywords)) {
                    mAdapter.setData(mDownloadBundleNames);
                } else {
                    if (mDownloadBundleNames != null) {
                        List<String> filterList = new ArrayList<>();
                        for (String name : mDownloadBundleNames) {
                            if (name.contains(keywords)) {
                                filterList.add(name);
                            }
                        }
                        mAdapter.setData(filterList);
                    }
                }
            }
        });

        final Intent intent = this.getIntent();
        if (intent != null) {
            mIsProductionEnv = intent.getBooleanExtra(INTENT_PRODUCTION_ENV, false);
        }

        RawCall.Factory factory = RawCallFactory.getInstance();
        Retrofit retrofit;
        // The flag picks the base URL, so the same service interface hits either the production or
        // the test host.
        retrofit = new Retrofit.Builder().
                baseUrl(mIsProductionEnv ? "http://appupdate.example/" :
                        "http://api.appupdate.test.example/").
                callFactory(factory).
                addCallAdapterFactory(RxJavaCallAdapterFactory.create()).
                addConverterFactory(ConverterFactory.getInstance()).
                build();

        mDownloadService = retrofit.create(IMRNDevDownloadBundle.class);

        refreshPkgList();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops onNext and onError from touching the adapter or showing toasts after
        // the activity is gone.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void refreshPkgList() {
        Observable<MRNDevListBundleResponse> response =
                mDownloadService.listHost("", "", "");

        // flatMap turns one response into a single List<String> by streaming body items, mapping
        // each to its name and collecting them with toList.
        mSubscription = response.flatMap(new Func1<MRNDevListBundleResponse, Observable<List<String>>>() {
            @Override
            public Observable<List<String>> call(MRNDevListBundleResponse responses) {
                return Observable.from(responses.body).map(new Func1<MRNDevListBundleResponse.BodyItem, String>() {
                    @Override
                    public String call(MRNDevListBundleResponse.BodyItem bodyItem) {
                        return bodyItem.name;
                    }
                }).toList();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Observer<List<String>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure, network or mapping, ends in a short toast and leaves the
                        // current list unchanged.
                        Toast.makeText(MRNDevListBundleActivity.this, "拉取包列表失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(List<String> names) {
                        // Sorted in place by natural String order, so it is case-sensitive. The
                        // full list is shown even if search text was typed before the fetch
                        // finished.
                        mDownloadBundleNames = names;
                        Collections.sort(mDownloadBundleNames);
                        mAdapter.setData(mDownloadBundleNames);
                    }
                });
    }
}
