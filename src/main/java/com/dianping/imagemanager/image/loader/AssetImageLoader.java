/*
 * Loads images packaged in the app's assets, either on the loader's thread pool for a session or
 * directly on the calling thread for one request. startTask marks the session PENDING and submits
 * an AssetImageTask. The task reads and decodes the asset once, using the session's largest width
 * and height and its ARGB flag. It then builds a result for each waiting entry, notifies it, and
 * removes it, which empties and finishes the session. abortTask only sets FINISHED, so a task that
 * has not yet run returns without work.
 */
package com.dianping.imagemanager.image.loader;

import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.image.loader.decode.DecodeHelper;
import com.dianping.imagemanager.imagedecode.ByteArrayDecodeTask;
import com.dianping.imagemanager.utils.downloadphoto.AssetImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.meituan.android.paladin.b;

import java.util.Iterator;

/**
 * Asset图片加载类，单例模式
 */
class AssetImageLoader extends ImageLoader<AssetImageRequest, AssetSession> {
    static {
        b.a("3d9653aae3f4b2ce0e594c33ce0f47f4");
    }

    /**
     * Pool sizes scale with cores: with 4 processors the core size is 5 and the maximum is 9.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    public static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * 采用内部单例类方式实现单例模式
     */
    private static class AssetImageLoaderInnerClass {
        /**
         * Holder-class idiom: the JVM builds INSTANCE on the first getInstance call, and class
         * initialization makes that creation happen once even across threads.
         */
        static final AssetImageLoader INSTANCE = new AssetImageLoader();
    }

    /**
     * @return AssetImageLoader的单例对象
     */
    public static AssetImageLoader getInstance() {
        return AssetImageLoaderInnerClass.INSTANCE;
    }

    /**
     * Private so that getInstance is the only way to obtain a loader.
     */
    private AssetImageLoader() {
        super(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE);
    }

    @Override
    public AssetSession createSession() {
        return new AssetSession();
    }

    @Override
    protected void startTask(AssetSession session) {
        session.setState(SessionState.PENDING);
        submitTask(new AssetImageTask(session));
    }

    @Override
    protected void abortTask(AssetSession session) {
        // Does not interrupt a task already past its first check in run; it only stops tasks that
        // have not started.
        session.setState(SessionState.FINISHED);
    }

    /**
     * 在本地Asset资源获取图片
     */
    class AssetImageTask extends BaseTask<AssetImageRequest, AssetSession> {
        public AssetImageTask(AssetSession session) {
            super(session);
        }

        @Override
        public void run() {
            // An aborted or already drained session is skipped so its listeners are not notified
            // twice.
            if (session == null || session.isEmpty() || session.getState() == SessionState.FINISHED) {
                return;
            }
            DownloadContent downloadContent = getContentFromAssets(session.getContentType(), session.getImageUri().getUriWithoutPrefix(),
                    session.getMaxWidth(), session.getMaxHeight(), session.isARGB8888());
            // add and remove are synchronized methods on the session, so holding its lock keeps
            // new entries out while this loop drains the queue.
            synchronized (session) {
                if (downloadContent != null && downloadContent.isSucceed()) {
                    Iterator<SessionEntry<AssetImageRequest>> iterator = session.getIterator();
                    while (iterator.hasNext()) {
                        SessionEntry<AssetImageRequest> entry = iterator.next();
                        // Every entry shares the one decoded content, and prepareFinalResult
                        // derives a per-request result; a failed result is reported with message 4
                        // rather than 3.
                        entry.downloadContent = prepareFinalResult(entry.request, downloadContent);
                        if (entry.downloadContent != null && entry.downloadContent.isSucceed()) {
                            notifyMessage(3, entry);
                        } else {
                            notifyMessage(4, entry);
                        }
                        // Removing the last entry sets the session FINISHED and tells its
                        // RunningSessionHelper, so the loop needs no separate cleanup.
                        session.remove(iterator);
                    }
                } else {
                    Iterator<SessionEntry<AssetImageRequest>> iterator = session.getIterator();
                    while (iterator.hasNext()) {
                        SessionEntry<AssetImageRequest> entry = iterator.next();
                        // A null content is replaced by code 10001, so each listener gets a
                        // content object with a failure code.
                        entry.downloadContent = downloadContent != null ? downloadContent : new DownloadContent(10001);
                        notifyMessage(4, entry);
                        session.remove(iterator);
                    }
                }
            }
        }
    }

    @Override
    protected DownloadContent syncRequire(AssetImageRequest request) {
        // Runs on the caller's thread with only this request's own size and ARGB flag, with no
        // session involved.
        DownloadContent downloadContent = getContentFromAssets(request.getContentType(), request.imageUri().getUriWithoutPrefix(),
                request.getWidth(), request.getHeight(), request.isARGB8888());
        if (downloadContent != null && downloadContent.isSucceed())
            return prepareFinalResult(request, downloadContent);
        return downloadContent;
    }

    /**
     * Success content is tagged with source 3. A missing asset gives code 10010, and any
     * exception, including a null uri, gives code 10011.
     */
    DownloadContent getContentFromAssets(int type, String uri, long maxWidth, long maxHeight, boolean isARGB8888) {
        DownloadContent content;
        try {
            // 去掉开头的'/'，得到assets中的相对路径
            int offset = 0;
            while (offset < uri.length() && uri.charAt(offset) == '/') {
                ++offset;
            }
            // For example, "//img/a.png" has offset 2 and becomes "img/a.png"; an all-slash uri
            // becomes "".
            String assetPath = uri.substring(offset);
            byte[] assetsData = decodeHelper.getDataFromAssets(assetPath);
            if (assetsData != null) {
                content = DecodeHelper.parseDownloadContent(new ByteArrayDecodeTask(assetsData), type, uri,
                        maxWidth, maxHeight, isARGB8888, CacheBucket.DEFAULT);
                content.setContentSource(3);
            } else {
                content = new DownloadContent(10010);
            }
        } catch (Exception e) {
            e.printStackTrace();
            content = new DownloadContent(10011);
        }
        return content;
    }
}
