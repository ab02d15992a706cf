/*
 * Debug screen that lists the published versions of one MRN bundle and lets a developer download,
 * verify, unzip, install and lock a chosen version. On create it reads the bundle name and
 * environment flag from the launching intent. It then queries the update service through a lazily
 * built Retrofit client and fills a RecyclerView whose rows can be narrowed by a version substring
 * typed into the search box. Tapping a row's action runs downloadAndLockBundle, an Rx chain that
 * fetches the file on the io scheduler, then checks the MD5, unzips, installs and locks in that
 * order, reporting the outcome as a toast on the main thread.
 */
package com.meituan.android.mrn.debug;

import android.content.Context;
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
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.engine.MRNBackgroundWorker;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNStorageManager;
import com.dianping.utils.AndroidUtils;
import com.meituan.android.mrn.utils.ConverterFactory;
import com.dianping.picasso.preload.utils.DigestUtil;
import com.meituan.android.mrn.utils.RawCallFactory;
import com.meituan.android.mrn.utils.ZipUtil;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MRNDevDownloadSpecBundleActivity extends AppCompatActivity {

  /**
   * Intent extra keys read in onCreate: the string names the bundle whose versions are listed, and
   * the boolean picks the production service, falling back to the test service when absent.
   */
  public static final String INTENT_BUNDLE_NAME = "INTENT_BUNDLE_NAME";
  public static final String INTENT_PRODUCTION_ENV = "INTENT_PRODUCTION_ENV";

  /**
   * Retrofit service proxies shared by every instance of this screen, one per environment;
   * getBundleInfoByName builds them together on first use and reuses them afterward.
   */
  private static IMRNDevDownloadBundle mDownloadService, mDownloadServiceTest;

  // 下载&&锁定
  public static Observable<String> downloadAndLockBundle(String bundleName, String bundleVersion, String bundleUrl, String bundleMd5) {

    // Both the archive and the unzip folder are named bundleName_bundleVersion: for name "foo" and
    // version "1.2.0" the download file is foo_1.2.0 plus the MRN bundle suffix, and the install
    // step later reads the folder foo_1.2.0 inside the unzip directory.
    final File downloadDir = MRNStorageManager.sharedInstance().getBundleDownloadDir();

    final String bundleInfo = bundleName + "_" + bundleVersion;
    final File downloadPath = new File(downloadDir, bundleInfo + MRNBackgroundWorker.MRN_BUNDLE_SUFFIX);

    final File unzipDir = MRNStorageManager.sharedInstance().getBundleUnZipDir();

    final File unzipPath = new File(unzipDir, bundleInfo);

    // Nothing runs until subscription. The download body runs on the io scheduler and emits one
    // empty string as a signal, and each doOnNext stage below runs after it in order: MD5 check,
    // unzip, then install and lock. A stage that throws through Exceptions.propagate ends the
    // chain with onError, so the later stages are skipped.
    return Observable.create(new Observable.OnSubscribe<String>() {
      @Override
      public void call(Subscriber<? super String> subscriber) {
        // The client is built per download, so every tap gets a fresh SSL setup from
        // getUnsafeOkHttpClient.
        OkHttpClient client = getUnsafeOkHttpClient();

        Request request = new Request.Builder()
                .url(bundleUrl)
                .build();
        try {
          Response response = client.newCall(request).execute();
          // The whole response body is read into memory and written in one call; the stream is
          // closed in finally even when the write throws.
          FileOutputStream fileOutputStream = new FileOutputStream(downloadPath);
          try {
            fileOutputStream.write(response.body().bytes());
          } finally {
            fileOutputStream.close();
          }
          // The emitted value carries no data; it only triggers the doOnNext stages.
          subscriber.onNext("");
        } catch (Exception e) {
          subscriber.onError(e);
        }
        subscriber.onCompleted();
      }
    }).subscribeOn(Schedulers.io())
            .doOnNext(new Action1<String>() {
              @Override
              public void call(String responseBody) {
                // check md5
                if (bundleMd5 != null && !bundleMd5.isEmpty()) {
                  // A null or empty expected hash skips verification; otherwise the digest of the
                  // written file is compared ignoring case, so an uppercase hex value from the
                  // server still matches.
                  String downloadMd5 = DigestUtil.md5(downloadPath);
                  if (!downloadMd5.equalsIgnoreCase(bundleMd5)) {
                    Exceptions.propagate(new RuntimeException("校验失败"));
                  }
                }
              }
            })
            .doOnNext(new Action1<String>() {
              @Override
              public void call(String responseBody) {
                // unzip
                boolean unzip = ZipUtil.unzip(downloadPath, unzipDir);
                // ZipUtil signals failure by its return value, so it is turned into an exception
                // here to keep the install and lock stage from running.
                if (!unzip) {
                  Exceptions.propagate(new RuntimeException("解压失败"));
                }
              }
            })
            .doOnNext(new Action1<String>() {
              @Override
              public void call(String responseBody) {
                // install mrn bundle
                MRNBundleManager.sharedInstance().installBundleFromFile(unzipPath);

                // lock mrn bundle
                boolean lockSpecBundle = MRNBundleManager.sharedInstance().lockSpecBundle(bundleName, bundleVersion);
                // The install call's outcome is not inspected here; only a false from
                // lockSpecBundle fails the chain, and a success leads to onCompleted in the
                // caller.
                if (!lockSpecBundle) {
                  Exceptions.propagate(new RuntimeException("安装 & 锁定失败"));
                }
              }
            });
  }

  // 根据 bundleName 查询对应的 versions
  public static Observable<List<MRNDevAppupdateBundleResponse.Bundle>> getBundleInfoByName(Context context, String bundleName, boolean isProductionEnv) {

    // Both proxies are rebuilt if either one is null; they share one RawCall factory, the RxJava
    // call adapter and the converter, and differ only in base URL.
    if (mDownloadService == null || mDownloadServiceTest == null) {
      RawCall.Factory factory = RawCallFactory.getInstance();
      mDownloadService = new Retrofit.Builder().baseUrl("http://api.example/")
              .callFactory(factory)
              .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
              .addConverterFactory(ConverterFactory.getInstance()).build().create(IMRNDevDownloadBundle.class);

      mDownloadServiceTest = new Retrofit.Builder().baseUrl("http://api.test.example/")
              .callFactory(factory)
              .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
              .addConverterFactory(ConverterFactory.getInstance()).build().create(IMRNDevDownloadBundle.class);

    }

    // The flag picks the service; the request describes the host app (version code, channel, app
    // name, platform "Android", MRN version), and the response is reduced to its body.bundles
    // list, with the network call subscribed on the io scheduler.
    return (isProductionEnv ? mDownloadService : mDownloadServiceTest)
            .bundle(new MRNDevAppupdateBundleRequest(AndroidUtils.getAppVersionCode(context),
                    AppProvider.instance().getChannel(), AppProvider.instance().getAppName(),
                    "Android", AppProvider.instance().getMRNVersion()), bundleName)
            .map(new Func1<MRNDevAppupdateBundleResponse, List<MRNDevAppupdateBundleResponse.Bundle>>() {
              @Override
              public List<MRNDevAppupdateBundleResponse.Bundle> call(MRNDevAppupdateBundleResponse mrnDevAppupdateBundleResponse) {
                return mrnDevAppupdateBundleResponse.body.bundles;
              }
            }).subscribeOn(Schedulers.io());
  }

  /**
   * Builds an OkHttpClient with its own SSLContext whose trust manager hands server chain checks
   * to the platform default X509TrustManager, taken as the first manager from a factory
   * initialised with a null KeyStore. It accepts any client chain and reports no accepted issuers,
   * while hostnames are checked by the default verifier of HttpsURLConnection. Any setup exception
   * is rethrown wrapped in a RuntimeException.
   */
  private static OkHttpClient getUnsafeOkHttpClient() {
    try {
      final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init((KeyStore) null);
      final X509TrustManager defaultTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];
      // Create a trust manager that validates server certificate chains with the platform defaults
      final TrustManager[] trustAllCerts = new TrustManager[]{
              new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                  defaultTrustManager.checkServerTrusted(chain, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                  return new X509Certificate[0];
                }
              }
      };

      // Install the trust manager
      final SSLContext sslContext = SSLContext.getInstance("SSL");
      sslContext.init(null, trustAllCerts, new SecureRandom());
      // Create an ssl socket factory with our trust manager
      final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      builder.sslSocketFactory(sslSocketFactory);
      builder.hostnameVerifier(new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
          return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
      });

      OkHttpClient okHttpClient = builder.build();
      return okHttpClient;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  private RecyclerView mRv;
  private Adapter mAdapter;

  /**
   * Unfiltered list from the last successful query; the search filter always starts from it, and
   * an empty query restores it.
   */
  private List<MRNDevAppupdateBundleResponse.Bundle> mList = new ArrayList<>();

  private EditText mSearch;
  private String mBundleName;
  /**
   * Default false means the test service is queried when the intent lacks the extra.
   */
  private boolean mIsProductionEnv = false;
  /**
   * Kept so the version query can be cancelled in onDestroy.
   */
  private Subscription mSubscription;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.mrn_common_dev_list_bundle_activity);

    mRv = (RecyclerView) findViewById(R.id.rv);
    mRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    mAdapter = new Adapter();
    mRv.setAdapter(mAdapter);

    mSearch = (EditText) findViewById(R.id.search);
    mSearch.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        String queryText = editable.toString();
        if (TextUtils.isEmpty(queryText)) {
          mAdapter.setData(mList);
        } else {
          // mList is replaced by whatever the service returns, so it can be null; filtering is
          // then skipped and the rows shown stay as they were.
          if (mList != null) {
            List<MRNDevAppupdateBundleResponse.Bundle> found = new ArrayList<>();
            for (MRNDevAppupdateBundleResponse.Bundle bundle : mList) {
              // A case-sensitive substring test on the version string: the query "1.2" keeps
              // "1.2.0" and "0.1.2" but drops "1.3.0".
              if (bundle.bundleVersion.contains(queryText)) {
                found.add(bundle);
              }
            }
            mAdapter.setData(found);
          }
        }
      }
    });

    {
      // Read before the query below, which needs both the name and the environment; without an
      // intent the name stays null and the test service is used.
      Intent intent = getIntent();
      if (intent != null) {
        mIsProductionEnv = intent.getBooleanExtra(INTENT_PRODUCTION_ENV, false);
        mBundleName = intent.getStringExtra(INTENT_BUNDLE_NAME);
      }
    }

    // Results arrive on the main thread and replace both the full list and the shown rows; a
    // failure becomes a toast, with String.valueOf covering a null message.
    mSubscription = getBundleInfoByName(this, mBundleName, mIsProductionEnv)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<List<MRNDevAppupdateBundleResponse.Bundle>>() {
              @Override
              public void onCompleted() {

              }

              @Override
              public void onError(Throwable throwable) {
                Toast.makeText(MRNDevDownloadSpecBundleActivity.this, String.valueOf(throwable.getLocalizedMessage()), Toast.LENGTH_SHORT).show();
              }

              @Override
              public void onNext(List<MRNDevAppupdateBundleResponse.Bundle> bundles) {
                mList = bundles;
                mAdapter.setData(bundles);
              }
            });
  }

  @Override
  protected void onDestroy() {
    if (mSubscription != null) {
      // Cancels the pending version query so its callbacks do not touch the views of a destroyed
      // activity.
      mSubscription.unsubscribe();
    }
    super.onDestroy();
  }

  /**
   * Caches the version label and the download action label of one row.
   */
  private static class ViewHolder extends RecyclerView.ViewHolder {

    public TextView tvVersion, tvDownload;

    public ViewHolder(View itemView) {
      super(itemView);
      tvVersion = (TextView) itemView.findViewById(R.id.mrn_download_bundle_item_version);
      tvDownload = (TextView) itemView.findViewById(R.id.mrn_download_bundle_item_download);
    }
  }

  private class Adapter extends RecyclerView.Adapter<ViewHolder> {

    /**
     * Rows currently shown, either mList itself or a filtered copy of it; setData swaps it and
     * redraws every row.
     */
    private List<MRNDevAppupdateBundleResponse.Bundle> mFilterList;

    public void setData(List<MRNDevAppupdateBundleResponse.Bundle> list) {
      mFilterList = list;
      notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new ViewHolder(getLayoutInflater().inflate(R.layout.mrn_common_dev_download_bundle_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
      // Skips binding when there is no list or the position lies past its end.
      if (mFilterList == null || position >= mFilterList.size()) {
        return;
      }
      final MRNDevAppupdateBundleResponse.Bundle bundle = mFilterList.get(position);
      holder.tvVersion.setText(bundle.bundleVersion);
      holder.tvDownload.setText("下载&锁定");
      // The listener is set again on each bind, so a recycled row downloads the bundle it now
      // shows. Completion and error become toasts on the main thread, and onNext is ignored since
      // it only carries the empty signal.
      holder.tvDownload.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          downloadAndLockBundle(bundle.bundleName, bundle.bundleVersion, bundle.url, bundle.md5)
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                      Toast.makeText(MRNDevDownloadSpecBundleActivity.this, "下载&锁定 成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                      Toast.makeText(MRNDevDownloadSpecBundleActivity.this, throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(String s) {

                    }
                  });
        }
      });
    }

    @Override
    public int getItemCount() {
      // Counts the filtered list, not mList, so the RecyclerView shows only the rows that match.
      return (mFilterList == null) ? 0 : mFilterList.size();
    }
  }
}
