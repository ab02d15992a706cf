/*
 * Shows a file attached to a chat message: it downloads the file, opens it in another app, or
 * shows plain text in place. onCreate reads the file's name, local path, size, URL and token from
 * intent extras and registers as a download listener with MessageTransferManager under TAG;
 * onDestroy removes that registration. onResume chooses between the download panel and the text
 * panel, trying the intent path first and then the manager's download file for the URL, and binds
 * the button. Progress and finish callbacks arrive through DownloadUIListener and run on the UI
 * thread. There they update the button text, reset the isDownloading and isCancel flags, or render
 * the text once a download completes.
 */
package com.sankuai.xm.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xm.ui.processors.MarkupParser;
import com.sankuai.xm.ui.service.DownloadUIListener;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.titlebar.LeftBackRightImageTitleBar;
import com.sankuai.xm.ui.util.CharsetDetectorUtils;
import com.sankuai.xm.ui.util.FileUtils;
import com.sankuai.xm.ui.util.ProtoLog;
import com.sankuai.xm.ui.view.LinkTextView;

import java.io.File;
import java.io.IOException;

public class FileDownloadActivity extends BaseActivity implements DownloadUIListener {
    private static final String TAG = "FileDownloadActivity";

    /**
     * Intent extra keys a caller sets when starting this activity; size is read as an int byte
     * count that defaults to 0.
     */
    public static final String INTENT_FILE_URL = "url";
    public static final String INTENT_FILE_TOKEN = "token";
    public static final String INTENT_FILE_PATH = "filePath";
    public static final String INTENT_FILE_SIZE = "size";
    public static final String INTENT_FILE_NAME = "name";
    public static final String INTENT_FILE_IS_LONG_TEXT = "isLongText";

    private Button btnFile;
    private TextView tvName;
    private String url;
    private String token;
    private String filePath;
    private int size;
    private String name;
    private boolean isLongText;
    private LeftBackRightImageTitleBar titleBar;
    private MarkupParser markupParser;
    /**
     * Together with isCancel, tracks the button's toggle between start, cancel and start again;
     * onDownloadFinish resets both.
     */
    private boolean isDownloading;
    private boolean isCancel;
    private ProgressBar progressBar;
    private WebView webView;
    private LinkTextView tvText;
    private RelativeLayout mRlDownload;
    private RelativeLayout mRlText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = new LeftBackRightImageTitleBar(this);
        titleBar.onRreActivityLayout();
        setContentView(R.layout.view_file_download);
        titleBar.onPostActivityLayout();

        titleBar.setTitle("文件下载");
        markupParser = MarkupParser.getInstance(this);
        mRlDownload = (RelativeLayout) findViewById(R.id.rl_file_download);
        mRlText = (RelativeLayout) findViewById(R.id.rl_file_download_show_text);
        tvText = (LinkTextView) findViewById(R.id.uisdk_file_download_show_text_with_textview);
        webView = (WebView) findViewById(R.id.uisdk_file_download_show_text_with_webview);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_download_file_top);
        tvName = (TextView) findViewById(R.id.tv_file_download_name);
        btnFile = (Button) findViewById(R.id.btn_file_download_open);

        // Registration is keyed by TAG, the same key onDestroy uses to remove it.
        MessageTransferManager.getInstance().registerDownloadUIListener(TAG, this);

        Intent intent = getIntent();
        name = intent.getStringExtra(INTENT_FILE_NAME);
        filePath = intent.getStringExtra(INTENT_FILE_PATH);
        size = intent.getIntExtra(INTENT_FILE_SIZE, 0);
        url = intent.getStringExtra(INTENT_FILE_URL);
        token = intent.getStringExtra(INTENT_FILE_TOKEN);
        isLongText = intent.getBooleanExtra(INTENT_FILE_IS_LONG_TEXT, false);

        tvName.setText(name);
    }

    @Override
    protected void onResume() {
        super.onResume();
        progressBar.setVisibility(View.GONE);


        // Without a path from the intent nothing is shown and the button gets no listener.
        if (filePath != null) {
            File localFile = new File(filePath);
            if (!localFile.exists()) {
                // When the intent path is missing on disk, the manager's download location for the
                // URL is tried next.
                localFile = MessageTransferManager.getInstance().getDownloadFile(url);
                if (!localFile.exists()) {
                    mRlDownload.setVisibility(View.VISIBLE);
                    mRlText.setVisibility(View.GONE);

                    // The button label carries the size as formatted by FileUtils.formatFileSize.
                    String format = FileUtils.formatFileSize(size);
                    btnFile.setText("下载" + "(" + format + ")");
                }
            }

            if (localFile.exists()) {
                // Only files whose name maps to text/plain are shown inline, and filePath is
                // pointed at the file actually found so that parseFileContent reads it.
                if ("text/plain".equalsIgnoreCase(FileUtils.getMimeType(name))) {
                    mRlDownload.setVisibility(View.GONE);
                    mRlText.setVisibility(View.VISIBLE);
                    filePath = localFile.getPath();
                    parseFileContent();
                } else {
                    mRlDownload.setVisibility(View.VISIBLE);
                    mRlText.setVisibility(View.GONE);
                    btnFile.setText("用其他应用打开");
                    titleBar.setTitle("文件下载");
                }
            }

            // Captured once per onResume, but each click checks again whether the file exists, so
            // the same button downloads or opens depending on the file's state at that moment.
            final File finalLocalFile = localFile;
            btnFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!finalLocalFile.exists()) {
                        // The first click finds both flags false and starts the download. Each
                        // later click while downloading flips isCancel: the second click cancels,
                        // and a third starts the download again.
                        if (isDownloading) {
                            isCancel = !isCancel;
                        }

                        if (isCancel) {
                            MessageTransferManager.getInstance().cancelDownloadTask(url);
                        } else {
                            MessageTransferManager.getInstance().download(url, token, null, false);
                            isDownloading = true;
                        }

                    } else {
                        String mimeType = FileUtils.getMimeType(name);
                        if (!TextUtils.isEmpty(mimeType)) {
                            // Opening needs a MIME type derived from the name; without one a toast
                            // is shown instead.
                            Uri uri = Uri.fromFile(finalLocalFile);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(uri, mimeType);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            Toast.makeText(FileDownloadActivity.this, "未识别的文件类型", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Used for text over the size limit. The file is loaded as a file URI, and the progress bar
     * stays visible until InternalWebChromeClient reports 100.
     */
    private void showWithWebView() {
        progressBar.setVisibility(View.VISIBLE);
        tvText.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebChromeClient(new InternalWebChromeClient());

        File file = new File(filePath);
        String fileDetector = getFileDetector(file);

        WebSettings settings = webView.getSettings();
        // The detected charset is set as the default encoding before loadUrl, so the page is
        // decoded with it.
        settings.setDefaultTextEncodingName(fileDetector);
        if (file.exists()) {
            webView.loadUrl(Uri.fromFile(file).toString());
        }
    }

    private String getFileDetector(File file) {
        // Falls back to gb2312 only when detection throws an IOException.
        String code = "gb2312";
        try {
            code = CharsetDetectorUtils.detectCharset(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return code;
    }

    private void parseFileContent() {
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists() && !file.isDirectory()) {
                // Long-text messages get a fixed viewer title; other files show their own name.
                if (!isLongText) {
                    titleBar.setTitle(name);
                } else {
                    titleBar.setTitle("超长文本查看器");
                }

                // 30 * 1024 = 30720 bytes. A 40000-byte file goes to the WebView, while a
                // 20000-byte file is read whole and run through MarkupParser into the text view.
                if (file.length() > 30 * 1024) {
                    showWithWebView();
                } else {
                    try {
                        progressBar.setVisibility(View.VISIBLE);
                        tvText.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                        String str = FileUtils.readFile(file);
                        tvText.setText(markupParser.parse(str));
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        ProtoLog.e("LongTextActivity.parseFileContent; ex=" + ex.toString());
                        tvText.setText("加载失败");
                        progressBar.setVisibility(View.GONE);
                    }
                }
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
        // Unregisters so the manager no longer calls this activity after it is destroyed.
        MessageTransferManager.getInstance().removeDownloadUIListener(TAG);
    }

    @Override
    public void onDownloadProgress(final String fileUrl, final int schedule) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Callbacks for other URLs and zero progress are ignored. The percentage label is
                // overwritten at once by the byte progress.
                if (url.equalsIgnoreCase(fileUrl) && schedule > 0) {
                    btnFile.setText("下载中(" + schedule + "%)");
                    String total = FileUtils.formatFileSize(size);
                    // Widened to long before multiplying, so size * schedule cannot overflow int.
                    // With size 2048 and schedule 50, the shown part is 2048 * 50 / 100 = 1024
                    // bytes.
                    String present = FileUtils.formatFileSize((long) size * schedule / 100);
                    btnFile.setText(present + "/" + total);
                }
            }
        });
    }

    @Override
    public void onDownloadFinish(final int res, final String fileUrl, final String imgLocalPath) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.equals(url, fileUrl)) {
                    // Reset for any result on this URL, so the next click starts a fresh download
                    // rather than toggling cancel.
                    isDownloading = false;
                    // 14: download finished, 15: download cancelled
                    if (res == 14) {
                        if ("text/plain".equalsIgnoreCase(FileUtils.getMimeType(name))) {
                            mRlDownload.setVisibility(View.GONE);
                            mRlText.setVisibility(View.VISIBLE);
                            try {
                                mRlDownload.setVisibility(View.GONE);
                                mRlText.setVisibility(View.VISIBLE);
                                parseFileContent();
                            } catch (Exception ex) {
                                ProtoLog.e(TAG + ".onDownloadFinish,parseFile; ex=" + ex.toString());
                                tvText.setText("加载失败");
                                titleBar.setTitle("文件下载");
                            }
                        } else {
                            btnFile.setText("用其他应用打开");
                            titleBar.setTitle("文件下载");
                        }
                    } else if (res == 15) {
                        // Reset so that the next click downloads again instead of cancelling.
                        isCancel = false;
                        btnFile.setText("下载已取消，点击重新下载");
                        Toast.makeText(FileDownloadActivity.this, "当前下载任务已取消", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Drives the top progress bar from the WebView's page load: the bar is hidden at 100 and set
     * to any other positive value.
     */
    private class InternalWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (newProgress > 0) {
                    progressBar.setProgress(newProgress);
                }
            }
        }
    }
}
