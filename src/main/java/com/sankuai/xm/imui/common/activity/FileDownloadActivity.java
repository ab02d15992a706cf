/*
 * Shows a chat file: if no local copy exists it offers a download button driven by IMClient; if
 * one exists it either shows plain-text or long-text files inline or hands other types to an
 * external app. onCreate reads the intent extras and registers the activity as an upload listener
 * under TAG, so onProgress, onSuccess and onFailure update the button and page. onResume picks the
 * layout and installs the button's click handler. Encrypted files are decrypted on a pool thread
 * into a separate path, and the result is posted to mHandler on the main looper, which opens or
 * displays it. That decrypted path is kept in decryptFilePath and deleted in onDestroy, and
 * mDestroyed makes late messages delete their path instead of touching views.
 */
package com.sankuai.xm.imui.common.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.base.util.CharsetUtils;
import com.sankuai.xm.base.util.FileUtils2;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.file.util.FileIntentUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.imui.base.BaseActivity;
import com.sankuai.xm.imui.common.processors.TextProcessor;
import com.sankuai.xm.imui.common.util.ImLog;
import com.sankuai.xm.imui.common.view.LinkTextView;
import com.sankuai.xm.imui.common.view.titlebar.DefaultTitleBarAdapter;
import com.sankuai.xm.imui.listener.ListenerRegistry;
import com.sankuai.xm.imui.listener.UploadListener;
import com.sankuai.xm.imui.theme.PageTheme;
import com.sankuai.xm.imui.theme.ThemeManager;
import com.sankuai.xm.integration.crypto.CryptoProxy;
import com.sankuai.xm.monitor.statistics.ErrorReporter;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.io.File;
import java.io.IOException;

/**
 * 文件下载Activity.
 */
public class FileDownloadActivity extends BaseActivity implements UploadListener {
    /**
     * Intent extra keys read in onCreate; size is a byte count that defaults to 0 when absent, and
     * isLongText forces inline text display whatever the file's MIME type.
     */
    public static final String INTENT_FILE_URL = "url";
    public static final String INTENT_FILE_NAME = "name";
    public static final String INTENT_FILE_PATH = "filePath";
    public static final String INTENT_FILE_SIZE = "size";
    public static final String INTENT_FILE_TOKEN = "token";
    public static final String INTENT_FILE_IS_LONG_TEXT = "isLongText";

    /**
     * Key under which this activity is put into and removed from ListenerRegistry.
     */
    private static final String TAG = "FileDownloadActivity";

    /**
     * isDownloading is set when a download starts and cleared when a cancel is reported. While it
     * is set, each click flips isCancel, so clicks alternate between cancelling and restarting.
     */
    private boolean isDownloading;
    private boolean isCancel;
    /**
     * When true the file is shown inline and the title becomes the text-reader title instead of
     * the file name.
     */
    private boolean isLongText;

    private Button btnFile;
    private TextView tvName;
    private LinkTextView tvText;
    private ProgressBar progressBar;
    /**
     * decryptBar is shown only while a background decryption runs, and each handler case hides it
     * again.
     */
    private ProgressBar decryptBar;

    private WebView webView;
    /**
     * mRlDownload holds the name and the download/open button, and mRlText holds the inline text
     * views; onResume and onSuccess switch between them.
     */
    private RelativeLayout mRlDownload;
    private RelativeLayout mRlText;
    /**
     * filePath is both the download target and the path that every open and decrypt step reads.
     */
    private String filePath;
    private String name;
    private String url;
    private long size;
    private DefaultTitleBarAdapter titleBar;

    private CryptoProxy mCrypto = CryptoProxy.getInstance();
    /**
     * Path of the decrypted copy last opened or displayed; only mHandler sets it, on the main
     * thread, and onDestroy deletes it.
     */
    private String decryptFilePath;
    /**
     * Set in onDestroy; once true, mHandler stops updating views and only deletes any decrypted
     * file path that a late message carries.
     */
    private boolean mDestroyed;
    /**
     * Message codes: 1 shows the text inline, 2 opens the file in another app, 11 reports a
     * decryption failure; a String obj on 1 or 2 is a decrypted copy used instead of filePath.
     */
    private static final int MSG_OPEN_PLAN_FILE = 1;
    private static final int MSG_OPEN_OTHER_FILE = 2;
    private static final int MSG_DECRYPT_FAILED = 11;

    /**
     * Bound to the main looper so that results from pool-thread decryption can update views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // Workers may still post after onDestroy has cleared the queue; the decrypted file
            // such a message names is removed here so it does not stay on disk.
            if (mDestroyed) {
                if (message.obj instanceof String) {
                    FileUtils2.delete((String) message.obj);
                }
                return;
            }
            switch (message.what) {
                case MSG_OPEN_OTHER_FILE:
                    decryptBar.setVisibility(View.GONE);
                    // The MIME type is inferred from the display name, not the content; with no
                    // type no viewer can be chosen, so the user only gets a toast.
                    String type = FileUtils2.getMimeType(name);
                    if (TextUtils.isEmpty(type)) {
                        ToastUtils.showToast(FileDownloadActivity.this, R.string.xm_sdk_file_download_unknown_file_type);
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    String openPath = filePath;
                    if (message.obj instanceof String) {
                        openPath = (String) message.obj;
                        decryptFilePath = openPath;
                    }
                    // The file is exposed through the app's FileProvider authority, the package
                    // name plus .DxFileProvider, rather than as a raw file URI.
                    FileIntentUtils.setIntentDataAndType(getBaseContext(), intent, type, new File(openPath),
                            getPackageName() + ".DxFileProvider", false);
                    // Checking that some app resolves the intent first avoids the
                    // ActivityNotFoundException that startActivity throws when no app handles the
                    // type.
                    if (ActivityUtils.isIntentResolvable(getBaseContext(), intent)) {
                        startActivity(intent);
                    } else {
                        ToastUtils.showToast(FileDownloadActivity.this, R.string.xm_sdk_file_download_no_app_reply);
                    }
                    break;
                case MSG_DECRYPT_FAILED:
                    decryptBar.setVisibility(View.GONE);
                    ToastUtils.showToast(FileDownloadActivity.this, R.string.xm_sdk_file_decrypt_fail);
                    break;
                case MSG_OPEN_PLAN_FILE:
                    decryptBar.setVisibility(View.GONE);
                    String path = filePath;
                    if (message.obj instanceof String) {
                        path = (String) message.obj;
                        decryptFilePath = path;
                    }
                    File file = new File(path);
                    // The threshold is 30 * 1024 = 30720 bytes: a 40000-byte file goes to the
                    // WebView, while a file of exactly 30720 bytes is read into the TextView.
                    if (file.length() > 30 * 1024) {
                        // 超过30K,由于webview解析可能,不支持拖动，这里用webview加载.
                        showWithWebView(path);
                    } else {
                        // 非超大文件,用文件解析按照编码格式来解析
                        try {
                            tvText.setVisibility(View.VISIBLE);
                            webView.setVisibility(View.GONE);
                            // The whole file is read into memory and passed through TextProcessor;
                            // any read or processing error falls to the catch, which shows the
                            // load-failure text.
                            CharSequence value = TextProcessor.getInstance().process(FileUtils2.readFileToString(file));
                            tvText.setText(value);
                            progressBar.setVisibility(View.GONE);
                        } catch (Exception e) {
                            ErrorReporter.reportException("imui", "FileDownloadActivity::handleMessage", e);
                            ImLog.logThrowable(e, "FileDownloadActivity::handleMessage path = %s", path);
                            tvText.setText(R.string.xm_sdk_file_download_load_fail);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    };

    static {
        PaladinResources.trace("9e53645eb65ed716b9cefc10f059b58e");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(PaladinResources.getResourceId(R.layout.xm_sdk_file_download_activity));

        ViewGroup fragmentToolbar = (ViewGroup) findViewById(R.id.fragment_toolbar);
        titleBar = new DefaultTitleBarAdapter();
        titleBar.onAttach(this);
        titleBar.createView(this, fragmentToolbar);
        titleBar.setTitle(R.string.xm_sdk_file_download_download_file);
        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRlDownload = (RelativeLayout) findViewById(R.id.rl_file_download);
        mRlText = (RelativeLayout) findViewById(R.id.rl_file_download_show_text);
        tvText = (LinkTextView) findViewById(R.id.uisdk_file_download_show_text_with_textview);
        webView = (WebView) findViewById(R.id.uisdk_file_download_show_text_with_webview);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_download_file_top);
        decryptBar = (ProgressBar) findViewById(R.id.progress_bar_decrypt);
        tvName = (TextView) findViewById(R.id.tv_file_download_name);
        btnFile = (Button) findViewById(R.id.btn_file_download_open);

        // The same TAG removes the listener in onDestroy; each callback below moves its work to
        // the main thread before touching views.
        ListenerRegistry.getInstance().putUploadListener(TAG, this);

        Intent intent = getIntent();
        name = intent.getStringExtra(INTENT_FILE_NAME);
        filePath = intent.getStringExtra(INTENT_FILE_PATH);
        size = intent.getLongExtra(INTENT_FILE_SIZE, 0);
        url = intent.getStringExtra(INTENT_FILE_URL);
        isLongText = intent.getBooleanExtra(INTENT_FILE_IS_LONG_TEXT, false);

        tvName.setText(name);
        initTheme();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The top progress bar is hidden on every resume and shown again only by parseFileContent
        // or showWithWebView.
        progressBar.setVisibility(View.GONE);
        // With no filePath the layout keeps its defaults and the button gets no click handler.
        if (filePath != null) {
            File file = new File(filePath);
            if (!file.exists()) {
                // If filePath is missing, IMClient is asked for its own download location for this
                // url; if that file exists, the layout is left unchanged.
                file = IMClient.getInstance().getDownloadFile(8, url);
                if (!file.exists()) {
                    mRlDownload.setVisibility(View.VISIBLE);
                    mRlText.setVisibility(View.GONE);
                    String bytes = FileUtils2.formatFileSize(size);
                    btnFile.setText(getString(R.string.xm_sdk_file_download_progress, bytes));
                }
            } else {
                // Only text/plain names, matched ignoring case, or long-text files are shown
                // inline; everything else gets the open-with-another-app button.
                if (!"text/plain".equalsIgnoreCase(FileUtils2.getMimeType(name)) && !isLongText) {
                    //非文本文档。使用其他工具打开
                    mRlDownload.setVisibility(View.VISIBLE);
                    mRlText.setVisibility(View.GONE);
                    btnFile.setText(R.string.xm_sdk_file_download_open_by_other);
                    titleBar.setTitle(R.string.xm_sdk_file_download_download_file);
                } else {
                    //文本文档。自己使用文件处理器解析
                    mRlDownload.setVisibility(View.GONE);
                    mRlText.setVisibility(View.VISIBLE);
                    parseFileContent();
                }
            }
            // The captured file may be IMClient's download location rather than filePath; the
            // click treats either one existing as already downloaded, but opening and decryption
            // read filePath.
            final File finalFile = file;
            btnFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!finalFile.exists() && !new File(filePath).exists()) {
                        // Example before any cancel is reported: the first click downloads and
                        // sets isDownloading, the second flips isCancel to true and cancels, the
                        // third flips it back and downloads again.
                        if (isDownloading) {
                            isCancel = !isCancel;
                        }
                        if (isCancel) {
                            IMClient.getInstance().cancelDownload(url);
                        } else {
                            IMClient.getInstance().download(null, url, filePath, 3);
                            // Progress text starts at 0 of the formatted total; onProgress
                            // replaces it as percentages arrive.
                            btnFile.setText(String.format("%s/%s", 0, FileUtils2.formatFileSize(size)));
                            isDownloading = true;
                        }
                    } else {

                        // Encrypted files are decrypted off the main thread; the worker posts
                        // either the failure code or an open message that carries the decrypted
                        // path.
                        if (mCrypto.isEncrypted(filePath)) {
                            decryptBar.setVisibility(View.VISIBLE);
                            ThreadPoolScheduler.getInstance().execute(24, 1,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // This local shadows the field; the field is set only
                                            // when the handler consumes the message.
                                            String decryptFilePath = mCrypto.getDecryptPath(filePath);
                                            // A nonzero result from process counts as failure.
                                            if (mCrypto.process(filePath, decryptFilePath, 1) != 0) {
                                                mHandler.sendEmptyMessage(MSG_DECRYPT_FAILED);
                                            } else {
                                                Message message = new Message();
                                                message.what = MSG_OPEN_OTHER_FILE;
                                                message.obj = decryptFilePath;
                                                mHandler.sendMessage(message);
                                            }
                                        }
                                    });
                        } else {
                            decryptBar.setVisibility(View.GONE);
                            mHandler.sendEmptyMessage(MSG_OPEN_OTHER_FILE);
                        }
                    }
                }
            });
        }
    }

    /**
     * 使用WebView加载文件.
     * @param filePath 文件路径
     */
    private void showWithWebView(final String filePath) {
        // The bar stays visible until ProgressWebChromeClient sees 100 percent.
        progressBar.setVisibility(View.VISIBLE);
        tvText.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebChromeClient(new ProgressWebChromeClient());
        File file = new File(filePath);
        // The detected charset becomes the WebView's default text encoding, so the file's bytes
        // are decoded with it.
        String code = getFileDetector(file);
        webView.getSettings().setDefaultTextEncodingName(code);
        // If the file is missing, the WebView stays visible but unloaded and the progress bar
        // keeps showing.
        if (file.exists()) {
            webView.loadUrl(Uri.fromFile(file).toString());
        }
    }

    private String getFileDetector(File file) {
        // gb2312 is used only when detection throws IOException.
        String code = "gb2312";
        try {
            code = CharsetUtils.detectCharset(file);
        } catch (IOException e) {
            ErrorReporter.reportException("imui", "FileDownloadActivity::getFileDetector", e);
            ImLog.logThrowable(e);
        }
        return code;
    }

    private class ProgressWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // 100 hides the bar, values from 1 to 99 update it, and 0 leaves it unchanged.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else if (newProgress > 0) {
                progressBar.setProgress(newProgress);
            }
        }
    }

    /**
     * 解析文件
     */
    private void parseFileContent() {
        // A missing file only hides the progress bar; no message is posted.
        if (FileUtils2.exists(filePath)) {
            progressBar.setVisibility(View.VISIBLE);
            if (!isLongText) {
                titleBar.setTitleText(name);
            } else {
                titleBar.setTitle(R.string.xm_sdk_file_download_text_reader);
            }

            // Built on the main thread and filled in by the worker when decrypting; on failure its
            // code becomes MSG_DECRYPT_FAILED but obj still names the decrypt path, which the
            // handler deletes only once the activity is destroyed.
            final Message message = new Message();
            message.what = MSG_OPEN_PLAN_FILE;

            if (mCrypto.isEncrypted(filePath)) {
                decryptBar.setVisibility(View.VISIBLE);
                ThreadPoolScheduler.getInstance().execute(24, 1,
                        new Runnable() {
                            @Override
                            public void run() {
                                String decryptFilePath = mCrypto.getDecryptPath(filePath);
                                message.obj = decryptFilePath;
                                if (mCrypto.process(filePath, decryptFilePath, 1) != 0) {
                                    message.what = MSG_DECRYPT_FAILED;
                                }
                                mHandler.sendMessage(message);
                            }
                        });
            } else {
                decryptBar.setVisibility(View.GONE);
                // Unencrypted text is posted with no obj, so the handler reads filePath directly.
                mHandler.sendMessage(message);
            }
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ListenerRegistry.getInstance().removeUploadListener(TAG);
        // mDestroyed is set before the queue is cleared, so messages that still-running workers
        // post afterwards take the delete-only branch.
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
        // Only the decrypted copy recorded by the handler is deleted; the downloaded file at
        // filePath is kept.
        if (decryptFilePath != null) {
            FileUtils2.delete(decryptFilePath);
            decryptFilePath = null;
        }
    }

    @Override
    public void onProgress(final String url, final int percent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only progress for this page's url counts, matched ignoring case; a percent of 0
                // leaves the text untouched.
                if (FileDownloadActivity.this.url.equalsIgnoreCase(url) && percent > 0) {
                    String totalSize = FileUtils2.formatFileSize(size);
                    // Bytes done are estimated from the percentage: a size of 2,000,000 at 25
                    // percent gives 500,000, and both values are then formatted by formatFileSize.
                    String currentSize = FileUtils2.formatFileSize(size * percent / 100);
                    btnFile.setText(String.format("%s/%s", currentSize, totalSize));
                }
            }
        });
    }

    @Override
    public void onSuccess(final String url, final String filePath) {
        ThreadPoolScheduler.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The url and filePath arguments are used only in the log message, so any success
                // reported to this listener switches the page.
                if (!"text/plain".equalsIgnoreCase(FileUtils2.getMimeType(name)) && !isLongText) {
                    btnFile.setText(R.string.xm_sdk_file_download_open_by_other);
                    titleBar.setTitle(R.string.xm_sdk_file_download_download_file);
                } else {
                    mRlDownload.setVisibility(View.GONE);
                    mRlText.setVisibility(View.VISIBLE);
                    try {
                        mRlDownload.setVisibility(View.GONE);
                        mRlText.setVisibility(View.VISIBLE);
                        parseFileContent();
                    } catch (Exception e) {
                        ErrorReporter.reportException("imui", "FileDownloadActivity::onSuccess", e);
                        ImLog.logThrowable(e, "FileDownloadActivity::onSuccess url = %s, filePath = %s", url, filePath);
                        tvText.setText(R.string.xm_sdk_file_download_load_fail);
                        titleBar.setTitle(R.string.xm_sdk_file_download_download_file);
                    }
                }
            }
        });
    }

    @Override
    public void onFailure(final String url, final int errorCode, final String message) {
        ThreadPoolScheduler.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // 15: 下载被取消
                if (errorCode == 15) {
                    // Clearing both flags makes the next click start a fresh download.
                    isCancel = false;
                    isDownloading = false;
                    btnFile.setText(R.string.xm_sdk_file_download_retry_after_cancel);
                    ToastUtils.showToast(FileDownloadActivity.this, R.string.xm_sdk_file_download_current_cancel);
                } else {
                    // Any other error code only shows a toast, and isDownloading stays set.
                    ToastUtils.showToast(FileDownloadActivity.this, R.string.xm_sdk_file_download_download_fail);
                }
            }
        });
    }

    @Override
    public void onThemeChanged(PageTheme pageTheme) {

        // Applies the page theme to the title bar, status bar, page and content backgrounds, the
        // inline-text container and the WebView.
        titleBar.onThemeChanged(pageTheme);

        // 状态栏
        ThemeManager.applyStatusBarColor(pageTheme.getStatusBarColor(), this);

        // 页面背景色
        ThemeManager.applyBackground(pageTheme.getPageBackgroundRes(), pageTheme.getPageBackgroundColor(),
                getActivityContentView());
        // 内容区背景色
        ThemeManager.applyBackground(pageTheme.getContentAreaBackgroundRes(), pageTheme.getContentAreaBackgroundColor(),
                findViewById(R.id.file_download_content_area));
        // 文件下载
        ThemeManager.applyBackground(pageTheme.getContentAreaBackgroundRes(), pageTheme.getContentAreaBackgroundColor(),
                findViewById(R.id.rl_file_download_show_text));
        // webview
        ThemeManager.applyBackground(pageTheme.getContentAreaBackgroundRes(), pageTheme.getContentAreaBackgroundColor(),
                findViewById(R.id.uisdk_file_download_show_text_with_webview));

    }
}
