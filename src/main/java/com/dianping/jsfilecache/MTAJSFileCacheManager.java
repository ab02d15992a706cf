/*
 * Deprecated wrapper that reads and fetches Picasso JavaScript through PicassoClient and
 * PicassoCache. Asynchronous fetches by group name or by single file name hand the content, or the
 * error text, to the callback wrapped in an MTAFetchPicassoJSGroupReqCallback, and they always
 * pass null as the group name. getJSStringByName answers from the cache. On a miss it returns an
 * empty string and queues a request on the main thread through mainHandler. The lazily created
 * singleton keeps no cache of its own.
 */
package com.dianping.jsfilecache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;

import com.dianping.dataservice.mapi.MApiService;
import com.dianping.picassocache.PicassoCache;
import com.dianping.picassocache.PicassoJsModel;
import com.dianping.picassoclient.PicassoClient;
import com.dianping.picassoclient.model.PicassoJsResultModel;
import com.dianping.picassoclient.model.PicassoRequestParameter;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.Arrays;

import rx.functions.Action1;

@Deprecated
public class MTAJSFileCacheManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static MTAJSFileCacheManager instance = null;
    /**
     * Bound to the main looper, so posted work runs on the main thread, as getJSStringName is
     * marked to require.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    static {
        b.a("00b39712cfa44cab08c8628706366e51");
    }

    public interface MTAFetchPicassoJSFileCallback {

        void onFinished(String requestGroupName, String jsFileStr);

        void onFailed(String requestGroupName, String errMsg);

    }

    /**
     * The constructor is package-private, so only code in this package can wrap a callback into
     * this type.
     */
    public static class MTAFetchPicassoJSGroupReqCallback {

        MTAFetchPicassoJSFileCallback mFetchJSCallback;

        MTAFetchPicassoJSGroupReqCallback(MTAFetchPicassoJSFileCallback event) {
            mFetchJSCallback = event;
        }

        public MTAFetchPicassoJSFileCallback getCallback() {
            return mFetchJSCallback;
        }

    }

    private MTAJSFileCacheManager() {
    }

    public static MTAJSFileCacheManager getInstance() {
        // The first check without a lock avoids locking once the instance exists. The second check
        // inside the lock stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (MTAJSFileCacheManager.class) {
                if (instance == null) {
                    instance = new MTAJSFileCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * 空实现
     *
     * @param context
     */
    public static void initJsFileCache(Context context, MApiService apiService) {
    }



    /**
     * 异步获取指定JS包名的JS文件
     *
     * @param jsgroupname
     */
    @Deprecated
    public void fetchJSFileGroupByName(final String jsgroupname, final MTAFetchPicassoJSGroupReqCallback jsCallBack) {
        // The group name is the only request parameter set, and the content is read back under
        // that same name.
        PicassoClient.instance().getPicassoJsWithParametersAsync(new PicassoRequestParameter(jsgroupname, null, null)).subscribe(new Action1<PicassoJsResultModel>() {
            @Override
            public void call(PicassoJsResultModel picassoJsResultModel) {
                if (jsCallBack != null) {
                    // If the result has no entry for the group name, the lookup yields null and
                    // the callback receives null content rather than a failure.
                    jsCallBack.getCallback().onFinished(null, picassoJsResultModel.js.get(jsgroupname));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (jsCallBack != null) {
                    // Failures are reported as the throwable's toString text, which is its class
                    // name and message.
                    jsCallBack.getCallback().onFailed(null, throwable.toString());
                }
            }
        });
    }

    /**
     * 从本地缓存中获取JS文件内容, 如果对应文件不存在,则主动请求该文件
     *
     * @param jsfilename
     * @return
     */
    @Deprecated
    public String getJSStringByName(final String groupname, final String jsfilename) {
        // The cache is keyed by file name alone; groupname only matters for the request made on a
        // miss.
        PicassoJsModel model = PicassoCache.INSTANCE.getJsModel(jsfilename);
        if (model != null) {
            return model.content;
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getJSStringName(groupname, jsfilename, new ArrayList<String>());
                }
            });
            // The empty string marks a miss; the queued request does not change what this call
            // returns.
            return "";
        }
    }

    @MainThread
    private void getJSStringName(final String groupname, final String jsfilename, final ArrayList<String> jsContent) {
        // Requests by both group and file name, and adds the file's content to jsContent only when
        // the result, its map and the file entry are all present.
        PicassoClient.instance().getPicassoJsWithParameters(new PicassoRequestParameter(groupname, jsfilename, null)).subscribe(new Action1<PicassoJsResultModel>() {
            @Override
            public void call(PicassoJsResultModel picassoJsResultModel) {
                if (picassoJsResultModel != null
                        && picassoJsResultModel.js != null
                        && picassoJsResultModel.js.containsKey(jsfilename)) {
                    jsContent.add(picassoJsResultModel.js.get(jsfilename));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }


    /**
     * 根据指定js文件名, 主动获取对应JS文件的内容
     *
     * @param jsfilename
     */
    @Deprecated
    public void fetchJSFileNotInGroup(final String jsfilename, final MTAFetchPicassoJSGroupReqCallback jsCallBack) {
        // Null or empty names return at once without calling back at all.
        if (jsfilename == null || jsfilename.length() == 0) {
            return;
        }

        // The single name goes in as a one-element list for the third constructor argument, with
        // the first two left null.
        String[] jsFileNames = {jsfilename};
        PicassoClient.instance().getPicassoJsWithParametersAsync(new PicassoRequestParameter(null, null, Arrays.asList(jsFileNames))).subscribe(new Action1<PicassoJsResultModel>() {
            @Override
            public void call(PicassoJsResultModel picassoJsResultModel) {
                if (jsCallBack != null) {
                    jsCallBack.getCallback().onFinished(null, picassoJsResultModel.js.get(jsfilename));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (jsCallBack != null) {
                    jsCallBack.getCallback().onFailed(null, throwable.toString());
                }
            }
        });
    }

    /**
     * 判断JS文件是否存在
     *
     * @param jsfilename
     * @return
     */
    public boolean existJsFile(String jsfilename) {
        // Checks only the local cache and never starts a request.
        return PicassoCache.INSTANCE.getJsModel(jsfilename) != null;
    }
}
