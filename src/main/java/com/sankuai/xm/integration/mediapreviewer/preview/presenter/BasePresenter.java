/*
 * Shared presenter logic for a media preview page. It looks on disk for the message's preview,
 * original and HD files, picks a placeholder path and a full preview path, and starts downloads
 * for what is missing. The constructor links the presenter to its view and registers a download
 * listener. When a download of this message ends, the listener either reruns start() or falls back
 * to the placeholder. release() removes the listener again. setMessage must run before start(),
 * because start() dereferences message.
 */
package com.sankuai.xm.integration.mediapreviewer.preview.presenter;

import android.support.annotation.CallSuper;
import android.text.TextUtils;

import com.sankuai.xm.base.util.FileUtils2;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.SkipClickListeners;
import com.sankuai.xm.im.transfer.download.DownloadListener;
import com.sankuai.xm.im.transfer.download.DownloadManager;
import com.sankuai.xm.imui.base.ValueHolder;
import com.sankuai.xm.imui.common.util.ImLog;
import com.sankuai.xm.integration.mediapreviewer.preview.base.PreviewContract;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

public abstract class BasePresenter<T extends PreviewContract.PreviewView> extends ValueHolder<T> implements PreviewContract.PreviewPresenter {
    /**
     * Kept as a field so that release() can unregister the same instance the constructor
     * registered.
     */
    private DownloadListener downloadListener;

    //消息对象
    SkipClickListeners message;
    //占位图路径
    String placeHolderPath;
    //预览图路径
    String previewPath;

    BasePresenter(T view) {
        super(view);
        // Gives the view held by ValueHolder a back reference to this presenter as soon as it is
        // constructed.
        value.setPresenter(this);
        downloadListener = new DownloadListener() {
            @Override
            public void onDownloadSuccess(String sessionId, String filePath) {
                if (message == null) {
                    return;
                }
                // Only origin and HD downloads rerun start(), which then finds the new file on
                // disk and sets previewPath; a match on the preview URL alone does not rerun it
                // here.
                if (message.getOriginUrl().equals(sessionId) || message.getHdUrl().equals(sessionId)) {
                    // The work is moved to the UI thread because start() updates the view.
                    ThreadPoolScheduler.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The page may have closed while the download ran, so a finishing view
                            // is left alone.
                            if (null == value || value.isFinishing()) {
                                return;
                            }
                            BasePresenter.this.start();
                        }
                    });
                }
            }

            @Override
            public void onDownloadFinished(String s, String s1, int i, String s2) {
                // Only a finished download of this message stops the loading state and falls back
                // to the placeholder, or to the failure view if there is none.
                final SkipClickListeners current = message;
                if (current == null || !(TextUtils.equals(s, current.getOriginUrl())
                        || TextUtils.equals(s, current.getPreviewUrl()) || TextUtils.equals(s, current.getHdUrl()))) {
                    return;
                }
                ThreadPoolScheduler.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null == value || value.isFinishing()) {
                            return;
                        }
                        // A non-empty previewPath means the full image is already available, so
                        // the fallback is skipped.
                        if (current != message || !TextUtils.isEmpty(previewPath)) {
                            return;
                        }
                        value.showLoading(false);
                        if (!TextUtils.isEmpty(placeHolderPath)) {
                            value.showPreview(placeHolderPath);
                        } else {
                            value.showPreviewFail();
                        }
                    }
                });
            }

            @Override
            public void onDownloadProgress(String s, String s1, int i) {
            }

            @Override
            public void onDownloadError(String s, String s1, int i) {
            }
        };
        // Stays registered for the presenter's whole life until release() removes it.
        DownloadManager.getInstance().registerListener(downloadListener);
    }

    @Override
    @CallSuper
    public void start() {
        String tag = getClass().getSimpleName();
        // Loading is switched on here but never off; subclasses or the download listener turn it
        // off.
        value.showLoading(true);
        // Both paths are reset so that a rerun after a download recomputes them from what is on
        // disk now.
        placeHolderPath = null;
        previewPath = null;
        String previewUrl = message.getPreviewUrl();
        String previewLocalPath = message.getPreviewLocalPath();
        // Without a stored local path, the preview file is looked up in the preview directory
        // under the file name of the preview URL.
        if (TextUtils.isEmpty(previewLocalPath)) {
            previewLocalPath = FileUtils2.getFilePath(IMClient.getInstance().getPreviewDir(), FileUtils2.getFileName(previewUrl));
        }
        if (FileUtils2.isFileExist(previewLocalPath)) {
            placeHolderPath = previewLocalPath;
        }
        String downloadPath = IMClient.getInstance().getMediaDir(4);
        String originUrl = message.getOriginUrl();
        String originPath = message.getOriginPath();
        if (TextUtils.isEmpty(originPath)) {
            originPath = FileUtils2.getFilePath(downloadPath, FileUtils2.getFileName(originUrl));
        }
        // The first existing file among preview, origin and HD becomes the placeholder, while the
        // last existing one among origin and HD becomes previewPath; with only the origin and HD
        // files on disk, placeholderPath is the origin file and previewPath the HD file.
        if (FileUtils2.isFileExist(originPath)) {
            if (TextUtils.isEmpty(placeHolderPath)) {
                placeHolderPath = originPath;
            }
            previewPath = originPath;
        }
        // Unlike the origin path, the HD path is always derived from its URL and never taken from
        // the message.
        String hdPath = FileUtils2.getFilePath(downloadPath, FileUtils2.getFileName(message.getHdUrl()));
        if (FileUtils2.isFileExist(hdPath)) {
            if (TextUtils.isEmpty(placeHolderPath)) {
                placeHolderPath = hdPath;
            }
            previewPath = hdPath;
        }
        ImLog.logInfo("%s::start::mPlaceHolderPath %s mPreviewPath %s", tag, placeHolderPath, previewPath);
        // Downloads start only for what is missing: the preview image when there is no
        // placeholder, the original when there is no full preview; the HD image is never
        // downloaded here.
        if (TextUtils.isEmpty(placeHolderPath) && !TextUtils.isEmpty(previewUrl)) {
            IMClient.getInstance().download(previewUrl, previewLocalPath, 2, false);
        }
        if (TextUtils.isEmpty(previewPath) && !TextUtils.isEmpty(originUrl)) {
            IMClient.getInstance().download(originUrl, originPath, 2, false);
        }
    }

    @Override
    public void setMessage(SkipClickListeners message) {
        this.message = message;
    }

    @Override
    public SkipClickListeners getMessage() {
        return message;
    }

    @Override
    public String getPath() {
        return previewPath;
    }

    @Override
    public void release() {
        super.release();
        // After this, finished downloads no longer call back into this presenter.
        DownloadManager.getInstance().unregisterListener(downloadListener);
    }
}
