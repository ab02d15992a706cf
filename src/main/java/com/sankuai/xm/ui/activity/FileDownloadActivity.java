/*
 * Shows a chat file attachment and lets the user download it, cancel the download, or open it.
 * onCreate reads the file's name, path, size, url, token and long-text flag from the launching
 * intent, and it registers the activity as a download listener, which onDestroy removes. Each
 * onResume checks whether the file is already on disk, at the given path or at the client's
 * download location, and then shows either the download button or the content. onSuccess and
 * onFailure post their work to the UI thread, and onProgress uses runOnUiThread, to update the
 * button or render text. Plain-text files and long texts are shown inline, through a LinkTextView
 * when small and a WebView when large; other types are handed to an external app.
 */
package com.sankuai.xm.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xm.base.util.FileUtils2;
import com.sankuai.xm.chatkit.util.ChatLogger;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.registry.ChatListListenerRegistry;
import com.sankuai.xm.ui.titlebar.TitleBar;
import com.sankuai.xm.ui.processors.MarkupParser;
import com.sankuai.xm.ui.service.DownloadListener2;
import com.sankuai.xm.base.util.CharsetUtils;
import com.sankuai.xm.imui.common.view.LinkTextView;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.io.File;
import java.io.IOException;

public class FileDownloadActivity extends BaseActivity implements DownloadListener2 {
    /**
     * Intent extra keys read once in onCreate; a missing size defaults to 0 and a missing
     * long-text flag to false.
     */
    public static final String INTENT_FILE_URL = "url";
    public static final String INTENT_FILE_TOKEN = "token";
    public static final String INTENT_FILE_NAME = "name";
    public static final String INTENT_FILE_SIZE = "size";
    public static final String INTENT_FILE_PATH = "filePath";
    public static final String INTENT_FILE_IS_LONG_TEXT = "isLongText";
    private static final String TAG = "FileDownloadActivity";
    private String url;
    private boolean isLongText;
    private String token;
    /**
     * While a download runs, each tap flips this flag: true makes the tap send a cancel request.
     * The cancel branch of onFailure sets it back to false.
     */
    private boolean isCancel;
    private String name;
    private long size;
    private RelativeLayout mRlDownload;
    private TextView tvName;
    private Button btnFile;
    /**
     * Set when the button starts a download and cleared only on the cancel branch of onFailure.
     * While it is true, taps flip isCancel instead of starting a download.
     */
    private boolean isDownloading;
    private RelativeLayout mRlText;
    private LinkTextView tvText;
    /**
     * Download target and source for parseFileContent and showWithWebView; onResume repoints it to
     * the client's download location when the file exists only there.
     */
    private String filePath;
    private WebView webView;
    private TitleBar mTitleBar;
    private ProgressBar progressBar;
    private MarkupParser markupParser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_file_download);

        ViewGroup titleBarView = (ViewGroup) findViewById(R.id.fragment_toolbar);
        mTitleBar = new TitleBar(this, titleBarView);
        mTitleBar.setTitleText("文件下载");
        mTitleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        markupParser = MarkupParser.getInstance(this);
        mRlDownload = (RelativeLayout) findViewById(R.id.rl_file_download);
        mRlText = (RelativeLayout) findViewById(R.id.rl_file_download_show_text);
        tvText = (LinkTextView) findViewById(R.id.uisdk_file_download_show_text_with_textview);
        webView = (WebView) findViewById(R.id.uisdk_file_download_show_text_with_webview);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_download_file_top);
        tvName = (TextView) findViewById(R.id.tv_file_download_name);
        btnFile = (Button) findViewById(R.id.btn_file_download_open);

        // Registered under TAG and removed under the same key in onDestroy, so the callbacks are
        // tied to this activity's lifetime.
        ChatListListenerRegistry.getInstance().addDownloadListener(TAG, this);
        Intent intent = getIntent();
        name = intent.getStringExtra(INTENT_FILE_NAME);
        filePath = intent.getStringExtra(INTENT_FILE_PATH);
        size = intent.getLongExtra(INTENT_FILE_SIZE, 0);
        url = intent.getStringExtra(INTENT_FILE_URL);
        token = intent.getStringExtra(INTENT_FILE_TOKEN);
        isLongText = intent.getBooleanExtra(INTENT_FILE_IS_LONG_TEXT, false);
        tvName.setText(name);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChatListListenerRegistry.getInstance().removeDownloadListener(TAG);
    }

    @Override
    public void onFailure(String urlOrMsgUuid, final int errCode, String reason) {
        // Error code 15 takes the cancel branch below; any other code only shows a failure toast
        // and leaves isDownloading and isCancel unchanged.
        ThreadPoolScheduler.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 下载已取消
                if (errCode == 15) {
                    // isDownloading is cleared too, so the next tap starts a fresh download.
                    isCancel = false;
                    isDownloading = false;
                    btnFile.setText("下载已取消，点击重新下载");
                    Toast.makeText(FileDownloadActivity.this, "当前下载任务已取消", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(FileDownloadActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onProgress(final String urlOrMsgUuid, final int downloadPercent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Progress for other downloads is ignored by comparing the reported key with this
                // activity's url, case-insensitively, and a 0 percent report is skipped.
                if (url.equalsIgnoreCase(urlOrMsgUuid) && downloadPercent > 0) {
                    btnFile.setText(String.format("下载中(%d%%)", downloadPercent));
                    String trueSizeInKb = FileUtils2.formatSize(size);
                    // size is a long, so the product is computed in long before dividing. Example:
                    // size 2,048,000 at 25 percent gives 512,000, and the button ends up as the
                    // formatted 512,000 over the formatted 2,048,000, replacing the percent label
                    // set just above.
                    String downloadedSize = FileUtils2.formatSize(size * downloadPercent / 100);
                    btnFile.setText(String.format("%s/%s", downloadedSize, trueSizeInKb));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hidden first, so it stays off when filePath is null or the file is not text;
        // parseFileContent and showWithWebView turn it on while loading.
        progressBar.setVisibility(View.GONE);
        // 构造是否已下载了文件的判断
        if (filePath != null) {
            File file = new File(filePath);

            if (!file.exists()) {
                // Falls back to the client's download location for this url; if a file exists
                // there, filePath is repointed so later reads and opens use that copy.
                file = IMClient.getInstance().getDownloadFile(8, url);
                if (!file.exists()) {
                    // Neither location holds the file, so the download panel is shown with the
                    // formatted size in its label.
                    mRlDownload.setVisibility(View.VISIBLE);
                    mRlText.setVisibility(View.GONE);
                    String sizeText = FileUtils2.formatSize(size);
                    btnFile.setText(String.format("下载(%s)", sizeText));
                } else {
                    filePath = file.getAbsolutePath();
                }
            }

            if (file.exists()) {
                // A file counts as text either by the MIME type derived from its name or by the
                // long-text flag, whatever type the name suggests.
                if ("text/plain".equalsIgnoreCase(FileUtils2.getMimeType(name))
                        || isLongText) {// 文本
                    mRlDownload.setVisibility(View.GONE);
                    mRlText.setVisibility(View.VISIBLE);
                    parseFileContent();
                } else {
                    mRlDownload.setVisibility(View.VISIBLE);
                    mRlText.setVisibility(View.GONE);
                    btnFile.setText("用其他应用打开");
                    mTitleBar.setTitleText("文件下载");
                }
            }

            // Copied into a final local for the anonymous listener, which is rebuilt on every
            // resume.
            final File finalFile = file;
            btnFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the download goes to filePath, so a file there counts as downloaded too
                    File openFile = finalFile.exists() ? finalFile : new File(filePath);
                    if (!openFile.exists()) {
                        // First tap, not yet downloading: isCancel stays false and a download
                        // starts. Second tap: isCancel flips to true and a cancel is requested. A
                        // third tap with no cancel callback in between flips it back and starts
                        // again.
                        if (isDownloading) {
                            isCancel = !isCancel;
                        }
                        if (isCancel) {
                            IMClient.getInstance().cancelDownload(url);
                        } else {
                            // Downloads url into filePath; the label starts at 0 over the total
                            // until onProgress reports more.
                            IMClient.getInstance().download(null, url, filePath, 3);
                            btnFile.setText(String.format("%s/%s", 0, FileUtils2.formatSize(size)));
                            isDownloading = true;
                        }
                    } else {
                        // Opening needs a MIME type from the name; without one a toast is shown
                        // instead. Any exception from starting the viewer, such as no app for the
                        // type, is caught and reported by toast.
                        String intentType = FileUtils2.getMimeType(name);
                        if (!TextUtils.isEmpty(intentType)) {
                            try {
                                Uri uri = Uri.fromFile(openFile);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, intentType);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(FileDownloadActivity.this, "对不起，您的手机里没有安装打开对应类型的应用", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(FileDownloadActivity.this, "未识别的文件类型", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onSuccess(String urlOrMsgUuid, String filePath) {
        ThreadPoolScheduler.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Makes the same text-or-open choice as onResume. It does not check urlOrMsgUuid,
                // and parseFileContent reads the field filePath, not this callback's filePath
                // parameter.
                if ("text/plain".equalsIgnoreCase(FileUtils2.getMimeType(name))
                        || isLongText) {// 文本或长文本
                    mRlDownload.setVisibility(View.GONE);
                    mRlText.setVisibility(View.VISIBLE);
                    try {
                        mRlDownload.setVisibility(View.GONE);
                        mRlText.setVisibility(View.VISIBLE);
                        parseFileContent();
                    } catch (Exception e) {
                        ChatLogger.error("FileDownloadActivity.onSuccess,parseFile; ex=" + e.toString());
                        tvText.setText("加载失败");
                        mTitleBar.setTitleText("文件下载");
                    }
                } else {
                    // For non-text files only the label changes; the listener set in onResume then
                    // finds the file at filePath and opens it.
                    btnFile.setText("用其他应用打开");
                    mTitleBar.setTitleText("文件下载");
                }
            }
        });
    }

    /**
     * Renders the file at filePath as text and picks the view by file size. A missing file or a
     * directory leaves the views as they are, and a null path only hides the progress bar.
     */
    private void parseFileContent() {
        if (filePath != null) {
            final File file = new File(filePath);
            if (file.exists() && !file.isDirectory()) {
                if (!isLongText) {
                    // The title is the file name for ordinary text files and a fixed viewer title
                    // for long texts.
                    mTitleBar.setTitleText(name);
                } else {
                    mTitleBar.setTitleText("超长文本查看器");
                }

                // Files over 30 * 1024 = 30,720 bytes go to the WebView. A 40,960-byte file is
                // loaded there as a file URL, while a 20,000-byte file is read fully into a
                // string, run through the markup parser and set on the LinkTextView.
                if (file.length() > 30 * 1024) {
                    showWithWebView();
                } else {
                    try {
                        progressBar.setVisibility(View.VISIBLE);
                        tvText.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                        tvText.setText(markupParser.parse(FileUtils2.readFileToString(file)));
                        // 隐藏转圈progressbar
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                        ChatLogger.error("LongTextActivity.parseFileContent; ex=" + e.toString());
                        tvText.setText("加载失败");
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the charset detected from the file, or gb2312 when detection throws an IOException.
     */
    private String getFileDetector(File file) {
        String detector = "gb2312";
        try {
            detector = CharsetUtils.detectCharset(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return detector;
    }

    /**
     * Loads the file into the WebView by file URL, with the detected charset as the default text
     * encoding. The progress bar stays visible until ProgressChromeClient reports 100.
     */
    private void showWithWebView() {
        progressBar.setVisibility(View.VISIBLE);
        tvText.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebChromeClient(new ProgressChromeClient());
        File file = new File(filePath);
        webView.getSettings().setDefaultTextEncodingName(getFileDetector(file));
        if (file.exists()) {
            webView.loadUrl(Uri.fromFile(file).toString());
        }
    }

    /**
     * Drives progressBar from page-load progress: 100 hides it, 1 to 99 set its value, and 0 is
     * ignored.
     */
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else if (newProgress > 0) {
                progressBar.setProgress(newProgress);
            }
        }
    }
}
