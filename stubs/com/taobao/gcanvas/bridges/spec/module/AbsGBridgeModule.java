package com.taobao.gcanvas.bridges.spec.module;

import android.content.Context;
import android.graphics.Bitmap;

import com.taobao.gcanvas.RenderCommandCacheManager;
import com.taobao.gcanvas.adapters.GCanvasAdapterManager;
import com.taobao.gcanvas.adapters.img.IGImageLoader;
import com.taobao.gcanvas.bridges.spec.bridge.IJSCallbackDataFactory;
import com.taobao.gcanvas.bridges.spec.bridge.IJSCallbackMap;

import org.json.JSONArray;

/**
 * Stand-in for the GCanvas SDK's bridge module base (vendor library, not served): loads the
 * pictures a script asks for with the adapter's image loader and answers with their size (or the
 * error); textures go to the native canvas, which is not here, so texImage2D and texSubImage2D
 * draw nothing.
 */
public abstract class AbsGBridgeModule<T> implements IGBridgeModule {

    protected abstract IJSCallbackDataFactory getDataFactory();

    protected abstract void invokeCallback(T callback, Object data);

    public abstract Context getContext();

    /** args: the url, then the script's id for the picture. */
    public void preLoadImage(JSONArray args, final T callback) {
        final String url = args.optString(0);
        final int id = args.optInt(1);
        load(url, id, callback);
    }

    /** The picture is bound to the canvas (kept to bind again with its commands), then loaded. */
    public void bindImageTexture(String canvasKey, String src, int imageId, T callback) {
        RenderCommandCacheManager.instance().addBindImage(canvasKey, imageId, src);
        load(src, imageId, callback);
    }

    public void texImage2D(String componentId, int target, int level, int internalformat, int format, int type, String path) {
    }

    public void texSubImage2D(String componentId, int target, int level, int xoffset, int yoffset, int format, int type, String path) {
    }

    private void load(final String url, final int id, final T callback) {
        IGImageLoader loader = GCanvasAdapterManager.with(getContext()).getImageLoader();
        final IJSCallbackMap answer = getDataFactory().createJSCallbackMap();
        answer.putString("url", url);
        answer.putInt("id", id);
        if (loader == null) {
            answer.putString("error", "no image loader");
            invokeCallback(callback, answer);
            return;
        }
        loader.load(getContext(), url, new IGImageLoader.ImageCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                answer.putInt("width", bitmap.getWidth());
                answer.putInt("height", bitmap.getHeight());
                invokeCallback(callback, answer);
            }

            @Override
            public void onFail(Object error) {
                answer.putString("error", String.valueOf(error));
                invokeCallback(callback, answer);
            }
        });
    }
}
